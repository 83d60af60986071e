// Stand-in for the PDF viewer's scroll handle: the plain viewer scrolls without one.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}

// Stand-in for the PDF viewer's listener (the viewer is not served by any registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

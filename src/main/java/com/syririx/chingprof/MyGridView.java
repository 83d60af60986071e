/*
 * Grid view whose height, when set to WRAP_CONTENT, grows to fit all of its rows instead of being
 * capped by the height its parent offers; any other height is measured normally.
 */
package com.syririx.chingprof;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // En WRAP_CONTENT, la grille prend toute la hauteur nécessaire à ses éléments
        int expandSpec = heightMeasureSpec;
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by
            // two to fit. AT_MOST with this huge bound lets the grid report its full content
            // height.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

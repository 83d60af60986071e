/*
 * Feeds a grid with one cell per exercise of the compilation held by parent.compilAff. It reads
 * that exercise list from the parent on every call, so the grid always follows the current
 * compilation. Each cell is labelled by its position and coloured by compilAff.itemCouleur.
 */
package com.syririx.chingprof;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MyGridAdapter extends BaseAdapter {
    private final MainActivity parent;   // Reference to the parent

    public MyGridAdapter(final MainActivity Parent) {
        this.parent = Parent;
    }

    public int getCount() {
        return parent.compilAff.compil.getExo().size();
    }

    public Object getItem(int position) {
        return parent.compilAff.compil.getExo(position).getNum();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new TextView on every call instead of reusing convertView. The label is 1-based, so
     * position 0 shows "Ex 1". With sizeFont 20 the text is 30 px and the padding is 10 px on each
     * side.
     */
    public View getView(final int position, View convertView, ViewGroup parentView) {
        TextView maTextView = new TextView(parent);
        maTextView.setText("Ex " + (position+1));
        maTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (parent.sizeFont * 1.5f));
        int padding = (int) (parent.sizeFont * 0.5);
        maTextView.setPadding(padding, padding, padding, padding);
        maTextView.setGravity(Gravity.CENTER);
        maTextView.setBackgroundResource(parent.compilAff.itemCouleur(position));

        return maTextView;
    }
}

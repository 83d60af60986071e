/*
 * Builds a checkbox whose button is one of two images, button_true when checked and button_false
 * when not, each scaled to a square side of MainActivity.coefDensite times pix pixels. coefDensite
 * must therefore be set by MainActivity.onCreate first. The default pix is 15, so a coefDensite of
 * 4 gives 60x60 px.
 */
package com.syririx.chingprof;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;

class MyCheckBox extends AppCompatCheckBox {
    MainActivity parent;
    Bitmap bmpCheck;
    Bitmap bmpUncheck;

    public MyCheckBox(MainActivity parent, Context context) {
        this(parent, context, 15);
    }

    public MyCheckBox(MainActivity parent, Context context, int pix) {
        super(context);

        // Clears the theme's default button so only the state list built below is drawn.
        setButtonDrawable(android.R.color.transparent);

        bmpCheck = BitmapFactory.decodeResource(parent.getResources(), R.drawable.button_true);
        int w = MainActivity.coefDensite * pix;
        // Filter false samples nearest pixels, so edges stay sharp while enlarged images look
        // blocky.
        bmpCheck = Bitmap.createScaledBitmap(bmpCheck, w, w, false);

        bmpUncheck = BitmapFactory.decodeResource(parent.getResources(), R.drawable.button_false);
        bmpUncheck = Bitmap.createScaledBitmap(bmpUncheck, w, w, false);

        BitmapDrawable bd1 = new BitmapDrawable(this.getResources(), bmpCheck);
        BitmapDrawable bd2 = new BitmapDrawable(this.getResources(), bmpUncheck);

        bd2.setGravity(Gravity.LEFT);

        Drawable[] ld1 = {bd1};
        LayerDrawable ld11 = new LayerDrawable(ld1);

        Drawable[] ld2 = {bd2};
        LayerDrawable ld22 = new LayerDrawable(ld2);

        // A StateListDrawable uses the first entry that matches, so the checked entry is tested
        // before the unchecked one.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, ld11);
        states.addState(new int[]{-android.R.attr.state_checked}, ld22);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setButtonDrawable(states);
        } else {
            setButtonDrawable(states);
        }
    }
}

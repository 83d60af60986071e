/*
 * Lets the user type a QCM number and, on Enter, looks in the storage folder for the two pictures
 * saved under that number. When both exist they are shown one above the other, and a short Yes or
 * No toast reports the outcome either way.
 */
package com.syririx.chingprof;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class QcmCheck {
    MainActivity parent;
    MyLog mLog;

    public QcmCheck(MainActivity parent) {
        this.parent = parent;
        mLog = new MyLog("QcmCheck", parent);
    }

    public void aff() {
        mLog.v("__________ aff");
        parent.setContentView(R.layout.qcm_check);

        final EditText editCode = (EditText) parent.findViewById(R.id.qcmcheck_number);

        editCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled here; the matching key-up and all other
                // keys return false and fall through to the default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String numero = editCode.getText().toString();

                    // For input 42 the names are chingqcm-42-1.jpg and chingqcm-42-2.jpg; the text
                    // is used as typed, so an empty field looks for chingqcm--1.jpg.
                    File file = new File(parent.dossierStockage, "chingqcm" + "-" + numero + "-1.jpg");
                    File file2 = new File(parent.dossierStockage, "chingqcm" + "-" + numero + "-2.jpg");

                    // Both files are required; if only one exists, neither picture is updated and
                    // the toast says No.
                    if (file.exists() && file2.exists()) {
                        Toast.makeText(parent, "Yes", Toast.LENGTH_SHORT).show();
                        // Affiche image

                        Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ImageView myImage = (ImageView) parent.findViewById(R.id.qcmcheck_imageA);
                        myImage.setImageBitmap(img);

                        img = BitmapFactory.decodeFile(file2.getAbsolutePath());
                        myImage = (ImageView) parent.findViewById(R.id.qcmcheck_imageB);
                        myImage.setImageBitmap(img);
                    } else {
                        Toast.makeText(parent, "No", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                return false;
            }
        });
    }
}

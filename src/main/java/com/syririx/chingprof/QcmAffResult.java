/*
 * Shows the result screen after a scan. It swaps the activity layout, displays the last captured
 * picture if there is one, and prints the score held by the QcmMaster. The whole layout then acts
 * as a button that restarts scanning through that same master, so this screen and the scanner
 * share the master's score, storage folder and parent activity.
 */
package com.syririx.chingprof;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

    public class QcmAffResult {
        QcmMaster qcmMaster;
        MainActivity parent;
        MyLog mLog;

        public QcmAffResult(QcmMaster qcmMaster) {
            this.qcmMaster = qcmMaster;
            this.parent = qcmMaster.parent;
            mLog = new MyLog("QcmAffResult", parent);
        }

        public void aff() {
            mLog.v("aff");
            parent.setContentView(R.layout.qcm_second);

            // Affiche image
            File file = new File(qcmMaster.dossierStockage + "/" + "chingqcm.jpg");
            if (file.exists()) {
                Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
                ImageView myImage = (ImageView) parent.findViewById(R.id.scanImg);
                myImage.setImageBitmap(img);
            }

            // Affiche le score
            TextView cv = (TextView) parent.findViewById(R.id.score);
            // Integer division by four: a score of 13 shows 3, and the -1 set by start() shows 0.
            cv.setText("Score\n" + (qcmMaster.score / 4));

            // Un clic relance le scan
            LinearLayout _sc = (LinearLayout) parent.findViewById(R.id.scalLayout);
            _sc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qcmMaster.start();
                }
            });
        }
    }

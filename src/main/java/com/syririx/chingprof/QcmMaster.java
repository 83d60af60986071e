/*
 * Drives the QCM scanning screen: the constructor asks for camera access and initialises OpenCV,
 * start() builds the scan layout, a fresh image processor and the camera, and ferme() or
 * fermeCamera() release the camera before screens change. Messages posted to the handler become
 * toasts chosen by their arg1 code. update() fetches the teacher's QCM data into .qcm.txt, and
 * verifFichier() splits that file into one qcm_<name>.txt per entry. QcmAffResult reads score and
 * dossierStockage from this master, and the image processor and camera are both built with a
 * reference to it.
 */
package com.syririx.chingprof;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;

    public class QcmMaster {
        final String TAG="QcmMaster";
        MainActivity parent;
        boolean bTrouve = false;
        boolean stopScan = false;
        String appNom = "chingqcm";
        MyLog mLog;
        File dossierStockage;

        QcmTraitementImage tImage;
        QcmMyCamera myCamera;
        int score;

        EditText editCode;
        InputMethodManager imm;
        RelativeLayout mainLayout;

        // Affiche les messages d'erreur de la lecture du QCM
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 100: // appareil
                    	Toast.makeText(parent, "Appareil trop pench\u00e9e " + msg.arg1, Toast.LENGTH_SHORT).show();
                    	break;
                    case 101:
                    	Toast.makeText(parent, "Mettez l'appareil au dessus " + msg.arg1, Toast.LENGTH_SHORT).show();
                    	break;
                    case 102:
                    	Toast.makeText(parent, "Lecture du num\u00e9ro du QCM illisible " + msg.arg1, Toast.LENGTH_SHORT).show();
                    	break;
                    case 103:
                    	Toast.makeText(parent, "Donn\u00e9es du QCM introuvable. Mettre \u00e0 jour les donn\u00e9es de ChingProf " + msg.arg1, Toast.LENGTH_SHORT).show();
                    	break;
                    case 200:
                    	Toast.makeText(parent, "Mauvaise lecture du qrcode " + msg.arg1, Toast.LENGTH_SHORT).show();
                    	break;
                }
            }
        };
        
        public QcmMaster(MainActivity parent) {
        	this.parent=  parent;
            mLog = new MyLog("QcmMaster", parent);

            mLog.v("________ QcmMaster");

            // Permission de la caméra
            if (ContextCompat.checkSelfPermission(parent, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The request is made only when Android reports that no rationale is needed;
                // otherwise nothing is requested here and the camera stays unavailable.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(parent, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(parent, new String[] {Manifest.permission.CAMERA}, 1);
                }
            }

            // Shows true or false depending on whether the OpenCV native library loaded.
            Toast.makeText(parent, String.valueOf(OpenCVLoader.initDebug()), Toast.LENGTH_LONG).show();

            dossierStockage = parent.dossierStockage;
        }
        
        public void start() {
        	mLog.v("_______________________ Start");
            // A new processor on every start, so nothing from a previous scan carries over; score
            // is reset to -1 at the same time.
            tImage = new QcmTraitementImage(this);
            tImage.fin = false;

            score = -1;

            // setContentView must come before the findViewById calls below, which search only the
            // current layout.
            this.parent.setContentView(R.layout.qcm_main);
            mainLayout = (RelativeLayout)parent.findViewById(R.id.rlayout);

            // cfg
            this.parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Update
            ImageView imageUpdate = (ImageView) parent.findViewById(R.id.qcm_update);
            imageUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    parent.qcmMaster.update();
                }
            });

            // CHECK
            ImageView imageChecker = (ImageView) parent.findViewById(R.id.qcm_check);
            imageChecker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Setting numAffiche and then calling affiche() switches screens; ferme() uses
                    // the same pattern with 51.
                    parent.numAffiche = 52;
                    MainActivity.pc.affiche();
                }
            });


            // open camera
            myCamera = new QcmMyCamera(this);
            myCamera.create();
        }

        public void ferme () {
            Log.v("MyActivity","ferme");

            // The camera is released before the screen switch, so its preview is not left running
            // behind the next layout.
            fermeCamera();
            this.parent.numAffiche = 51;
            MainActivity.pc.affiche();
        }

        public void fermeCamera() {
            // referme la camera
            if (myCamera != null && myCamera.mOpenCvCameraView != null)
                myCamera.mOpenCvCameraView.disableView();
            if (myCamera != null && myCamera.mCamera != null) {
                myCamera.mCamera.stopPreview();
                myCamera.mCamera.setPreviewCallback(null);
                Log.v("aaaa","trouve 3");
            }

        }

        public String verifFichier() {
            Log.v("QcmMaster","_________ verif");

            // charge les données du fichier texte
            Donnee donnee = parent.donnee;
            ArrayList<String> data;

            data = donnee.litFichier(".qcm.txt");

            // pas de données
            if (data.size()==0) {
                Toast.makeText(parent, "Aucune donn\u00e9e", Toast.LENGTH_LONG).show();
            } else { // sinon ecrit tous les fichiers
                // Only the first line is used: 12:abc@13:def writes abc to qcm_12.txt and def to
                // qcm_13.txt in the storage folder.
                String ligne = data.get(0);
                // A first line starting with Erreur: is treated as an error report and nothing is
                // written.
                if (ligne.startsWith("Erreur:")) {
                    Toast.makeText(parent, "Erreur donn\u00e9es", Toast.LENGTH_LONG).show();
                } else {
                    String[] qcm = ligne.split("@");

                    for (int i = 0; i < qcm.length; i++) {
                        Log.v("QcmMaster",qcm[i] + " ddddddddddd 2");
                        String[] t2 = qcm[i].split(":");
                        Log.v("QcmMaster",t2[0] + " ddddddddd 1");

                        File fichier = new File(parent.dossierStockage, "qcm_" + t2[0] + ".txt");

                        Log.v("QcmMaster","ecrit: "+fichier.getAbsolutePath());
                        try {
                            File dossier = parent.dossierStockage.getCanonicalFile();
                            // Writes only when the canonical parent of the target is exactly the
                            // storage folder; a name such as ../x or a/b resolves elsewhere, so
                            // that entry is skipped and the loop moves on.
                            if (!dossier.equals(fichier.getCanonicalFile().getParentFile())) {
                                Log.v("QcmMaster","Nom de fichier invalide : "+fichier.getAbsolutePath());
                                continue;
                            }

                            fichier.createNewFile();

                            // FileOutputStream truncates an existing file, so each run replaces
                            // the old QCM data instead of appending to it.
                            FileOutputStream fileOutputStream = new FileOutputStream(fichier);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);

                            outputStreamWriter.append(t2[1]);
                            outputStreamWriter.close();
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.v("QcmMaster","Erreur ecriture : "+fichier.getAbsolutePath());
                        }
                    }
                }
            }
            // Scanning may resume once the data is rewritten; update() sets stopScan to true
            // before downloading. The method always returns null.
            stopScan = false;
            return null;
        }

        public void update () {
        	mLog.v("____________update");
            Toast.makeText(parent, "Mise \u00e0 jour r\u00e9ussi", Toast.LENGTH_LONG).show();

    		// si pas de prof par défaut, pas de mise à jour
    		stopScan = true;
    		Log.v("QcmMaster","get");
    		// Without a default teacher the download is skipped, and stopScan stays true.
    		if (parent.profDefaut.isVide()) {
    			Toast.makeText(parent, "Veuillez s\u00e9lectionner un enseignant", Toast.LENGTH_LONG).show();
    			return ;
    		}
    		stopScan = true;
    		Log.v("QcmMaster","get");
            
            // The request path embeds the default teacher's identifiant and motPasse, and the
            // result is saved to .qcm.txt, the file verifFichier() reads.
            new DownloadProf(this.parent, "/chingprof-"+this.parent.profDefaut.identifiant+"-"+this.parent.profDefaut.motPasse+"-"+"qcm.php", ".qcm.txt");
    	}
    }

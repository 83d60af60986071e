/*
 * Displays the teacher's QR codes, read from the file .qrcode-<numero> in the storage folder as
 * one Base64 image per line. aff sets the layout, wires the update icon to download that file
 * through DownloadProf and the image to chargeQrCode, then shows a code; each chargeQrCode call
 * shows the code at numQrcode with its explanation and advances to the next of three.
 */
package com.syririx.chingprof;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Qrcode {

    MainActivity parent;

     /**
      * Index of the code shown by the next chargeQrCode call; it stays 0, 1 or 2 and carries over
      * between aff calls on the same object.
      */
     int numQrcode=0;

     MyLog mLog;

    public Qrcode (MainActivity par)
    {
        parent=par;
        mLog=new MyLog("Qrcode",par);
    }


    public void aff()
         {
             mLog.v("______________ affichage");

             parent.setContentView(R.layout.cadre_qrcode);

             // est-ce qu'on devrait pas arrêter le scan de toute façon ?

             ((ImageView)parent.findViewById(R.id.qrcode_update)).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     new DownloadProf(parent,"/chingprof-"+parent.profDefaut.identifiant+"-"+    parent.profDefaut.motPasse+"-qrcode.txt",".qrcode-"+parent.profDefaut.numero);

                 }
             });

             ((ImageView)parent.findViewById(R.id.qrcode_png)).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     chargeQrCode();
                 }
             });


             chargeQrCode();

         }


    public void chargeQrCode()
         {
         File file=new File(parent.dossierStockage, ".qrcode-"+parent.profDefaut.numero);

         // Without the file, a dialog asks for the QR code to be updated and nothing is shown or
         // advanced.
         if(!file.exists())
         {
            DiagBox diag=new DiagBox(parent);
            diag.cancelCache(); diag.setMessage("Veuillez mettre à jour le QrCode de l'enseignant");
             diag.show();
             return;
         }

         ArrayList<String> listQrcode = parent.donnee.litFichier(file);

         mLog.v("chargeQrCode "+listQrcode.size()+" "+numQrcode);

         // Needs the file to hold at least numQrcode+1 lines; that line's Base64 text is decoded
         // to bytes and then to a Bitmap.
         byte[] decodedString = Base64.decode(listQrcode.get(numQrcode), Base64.DEFAULT);
         Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
         ( (ImageView)parent.findViewById(R.id.qrcode_png)).setImageBitmap(decodedByte);

             String texte="";
             switch (numQrcode)
             {
                 case 0: texte="Ce qrcode permet d'afficher que la correction de l'exercice demandée par l'élève. Aucune limite de temps."; break;
                 case 1: texte="Ce qrcode permet d'afficher que la correction de l'exercice demandée par l'élève. La correction s'affichera 1 minute puis l'élève reviendra à liste des exercices de la feuille d'exercices."; break;
                 default: texte="Ce qrcode laisse à l'élève la possibilité de regarder n'importe quelle correction pendant 3 minutes."; break;
             }

             ((TextView)parent.findViewById(R.id.qrcode_explication)).setText(texte);

             // Cycles 0, 1, 2, 0, so the default branch above only ever sees 2.
             numQrcode=(numQrcode+1)%3;
         }
}

package com.syririx.chingprof;

import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Affiche des fichiers en local sur le téléphone
 *
 * affichePdf        : affiche un fichier PDF.
 * affichePdfQrcode  : affiche un fichier PDF reçu par QR code.
 */


public class AffPdf {

    // les champs //
  PDFView pdfView;
    // Le temps du minuteur
    long tempsMinuteur;
    TextView minuteurText;

    // Pointe sur l'activité parente
    MainActivity parent;
    public AffPdf( MainActivity parent) {
        this.parent = parent;
        mLog = new MyLog(TAG, parent);
    }

    // Les méthodes //

    // Affiche un fichier
    public void afficheFichier(String nom) {
        mLog.v("_________ afficheFichier: "+nom);
        nom=nom.trim();
        Pattern p = Pattern.compile("\\.(pdf|mp4|mp3)");
        Matcher m = p.matcher(nom);
        if(m.find()) {
            if(m.group(1).equals("pdf")) {
                affichePdf(nom);
            }
            if(m.group(1).equals("mp4")) {
            }
        }
    }

    /***** Affiche un PDF dans une classe connectée ******/
    public void affichePdfClasseConnecte(String nom) {
        parent.numAffiche=4;
        affichePdf(nom);
    }



    /***** Affiche un PDF en utilisant PDFView *********/
    public void affichePdf(String filename) {
        mLog.v("__________ affichePdf");
        parent.setContentView(R.layout.cadre_pdf);

        pdfView = (PDFView)parent.findViewById(R.id.pdfView); //Initialisation du layout de la fenetre de PDF
        File file = new File(parent.dossierStockage, filename.trim()); //Localisation du fichier
        boolean exist = file.exists(); //Chemin valide ou non ?
        if(exist==true){
            mLog.v("Fichier existe");
        }
        else {
            mLog.v("Fichier introuvable : "+filename);
        }
        if(exist==true) {
            pdfView.fromFile(file)
                    .defaultPage(1)
                    .onLoad(new OnLoadCompleteListener() {

                        public void loadComplete(int nbPages) { //Fonction qui se charge de l'enseble des propriétés du PDF
                        mLog.v("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaavv");

                        pdfView.setPositionOffset(0);
                        pdfView.setAlpha(1);
                        pdfView.enableAnnotationRendering(true);
                        pdfView.loadPages();
                        }
                    })
                    .onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {

                            pdfView.fitToWidth(); // Affichage ajusté à la largeur, zoom bloqué
                            pdfView.setMinZoom(pdfView.getZoom());
                            pdfView.setMaxZoom(pdfView.getZoom());
                            pdfView.setMidZoom(pdfView.getZoom());
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            mLog.v("Erreur sur le chargement du PDF");
                            Toast.makeText(parent, "Erreur dans le chargement du PDF", Toast.LENGTH_SHORT).show();
                            parent.numAffiche = 1;
                            parent.pc.affiche();
                        }
                    })
                    .scrollHandle(new DefaultScrollHandle(parent)) //Finalisation des fonctionnalités du lecteur PDF
                    .enableAnnotationRendering(true)
                    .load();
        }

    }

    /***** Affiche un PDF reçu par QRcode sur le téléphone *********/
    public void affichePdfQrcode() {

    }

    /***** Constantes *******/
    final String TAG = "AffPdf";

    /***** variables globales *****/
    MyLog mLog;
}

/*
 * Drives screen navigation from a single integer, parent.numAffiche. affiche shows the screen for
 * the current code, and backPressed maps the code to its parent code before redisplaying. The home
 * screen's buttons set a code, then call affiche through parent.pc. When no professor is selected,
 * back closes the activity and affiche forces the parameters screen so an identifier can be
 * entered. The home screen also holds the spinner that switches the active professor.
 */
package com.syririx.chingprof;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

public class PageChoix {

    final String TAG = "PageChoix";

    MainActivity parent;

    MyLog mLog ;

    PDFView pdfView ;
    float scaledHeight ;
    View pointerView;

    public PageChoix(MainActivity Parent) {
        parent = Parent;
        mLog = new MyLog(TAG,parent);
    }

    /**
     * Back on the home screen (code 0), or with no professor selected, finishes the activity.
     * Other listed codes step to their parent: for example 111 goes to 11, 11 to 1, and 1 to 0. A
     * code not listed is left unchanged and simply redisplayed.
     */
    public void backPressed() {
        mLog.v("__________ backPressed "+parent.numAffiche);


        if (parent.profDefaut.isVide()) {
            parent.finish();

            return;

        }

        switch (parent.numAffiche){
            case 0 :
                parent.finish();

                break;

            case 1 :
                parent.numAffiche =  0 ;
                break;

            case 2 :
                parent.numAffiche =  1 ;
                break;

            case 3 :
                parent.numAffiche =  2 ;
                break;

            case 4 :
                parent.numAffiche =  0 ;
                break;

            case 5 :
                parent.numAffiche =  0 ;
                break;

            case 51 :
                parent.numAffiche =  5 ;
                break;

            case 52 :
                parent.numAffiche =  5 ;
                break;

            case 11 :
                parent.numAffiche =  1 ;
                break;

            case 111 :
                parent.numAffiche =  11 ;
                break;

            case 6 :
                parent.numAffiche =  0 ;
                break;

            case 7 :
                parent.numAffiche =  0 ;
                break;
        }

        affiche();
    }

    public void affiche() {
        Log.v(TAG,"___________________ affiche numAffiche"+parent.numAffiche+ " profSelect:"+(parent.profDefaut.isVide()?"aucun":parent.profDefaut.getNumero()));

        // With no professor, a dialog asks for the identifier and the code is forced to 6 before
        // the switch, so the parameters screen appears whatever was requested.
        if (parent.profDefaut.isVide()) {
            DiagBox diag = new DiagBox(parent);
            diag.setMessage("Veuillez saisir votre identifiant avant d'effectuer la mise à jour des compilations") ;
            diag.cancelCache();
            diag.show();
            parent.numAffiche =6 ;
        }

mLog.v("xxxxxxxx pc.affiche B");
        switch (parent.numAffiche){

            case 0 :
                afficheAccueil();
                break;

            case 1 :
                parent.compilListAff.affichage();
                break;

            case 111 :
                parent.profCompilation.afficheCompilation();
                break;

            case 11 :
                parent.compilAff.affichage();
                break;

            case 5 :
                afficheQcm();
                break;

            case 51 :
                parent.qcmAffResult.aff();
                break;

            case 52 :
                parent.qcmCheck.aff();
                break;

            case 6 :
                parent.parametre.affiche();
                break;

            case 7 :
                parent.qrcode.aff();
                break;

            case 2 :
                parent.feuilleExercice.afficheCompilation();
                break;

            case 3 :
                break;
        }

        // Every code except 3 clears pdfPath; code 3 displays nothing here and leaves the path as
        // it was.
        if (parent.numAffiche != 3) {
            parent.pdfPath=""; // String pour stocker le path du pdf en cours d'affichage ou vide si pas de pdf en cours d'affichage
        }
    }


    public void afficheQcm(){
        parent.qcmMaster.start();
    }


    /**
     * Rebuilds the home layout in this order: the professor spinner, then the parameters and quit
     * actions, which are wired in every case. The compilation, QCM and class QR-code actions come
     * last and are wired only when the loaded professor is found in the list.
     */
    public void afficheAccueil(){
        mLog.v("Affiche Accueil "+parent.profDefaut.profListe.size());

        parent.setContentView(R.layout.cadre_accueil);
        final Spinner spinner = (Spinner) parent.findViewById(R.id.prof_selection);
        spinner.setPadding(0,0,0,0) ;

        ProfSelectList _adapter = new ProfSelectList<>(parent,R.layout.list_view_row_item, R.id.classe_row, parent.profDefaut.profListe);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
                // Setting the spinner position below makes it report a selection, so comparing
                // numbers avoids reloading the professor already loaded. A different choice is
                // loaded through profDefaut.charge.
                if (parent.profDefaut.numero != parent.profDefaut.profListe.get(pos).numero) {
                    mLog.v("Change professeur "+ parent.profDefaut.profListe.get(pos).numero) ;
                    parent.profDefaut.charge(parent.profDefaut.profListe.get(pos).numero);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spinner.setAdapter(_adapter);
        spinner.setGravity(Gravity.CENTER);

        mLog.v("aaaaa num:"+parent.profDefaut.numero+" size:"+parent.profDefaut.profListe.size());

        // Finds the spinner position of the loaded professor by its numero. The result stays -1
        // when the professor is absent from profListe, and with duplicate numbers the last match
        // wins.
        int positionSpinnerChoix=-1 ;
        for (int i=0;i<parent.profDefaut.profListe.size();i++){
            mLog.v("bbbbbbbbbbb "+parent.profDefaut.profListe.get(i).numero+ " "+parent.profDefaut.numero);

            if (parent.profDefaut.profListe.get(i).numero == parent.profDefaut.numero) {
                mLog.v("cccccccccccc");
                positionSpinnerChoix=i;
            }
        }

        TextView textView = (TextView) parent.findViewById(R.id.accueil_parametre) ;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            parent.numAffiche=6;
            parent.pc.affiche();
            }
        });

        textView = (TextView) parent.findViewById(R.id.accueil_quitter) ;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.service.onDestroy();
            }
        });

        // When the professor is not found, an error dialog opens and the compilation and QCM
        // entries are greyed. The method then returns before the remaining click listeners are
        // attached, so those entries do nothing.
        if (positionSpinnerChoix==-1){
            DiagBox diagBox = new DiagBox(parent,"Erreur","Erreur de sélection du professeur") ;
            diagBox.cancelCache();
            diagBox.show();

            textView = (TextView) parent.findViewById(R.id.accueil_compilation);
            textView.setBackgroundColor(0xFFEEEEEE);

            textView = (TextView) parent.findViewById(R.id.accueil_qcm);
            textView.setBackgroundColor(0xFFEEEEEE);

            return;

        }
        spinner.setSelection(positionSpinnerChoix);

        textView = (TextView) parent.findViewById(R.id.accueil_compilation) ;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            parent.numAffiche=1;
            parent.pc.affiche();
            }
        });

        textView = (TextView) parent.findViewById(R.id.accueil_qcm) ;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            parent.numAffiche=5;
            parent.pc.affiche();
            }
        });

        textView = (TextView) parent.findViewById(R.id.accueil_qrcode_classe_connecte) ;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.numAffiche=7;
                parent.pc.affiche();
            }
        });
    }



    public void affichePdf() {

    }

}

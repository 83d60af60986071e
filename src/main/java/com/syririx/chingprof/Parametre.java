/*
 * Builds the settings screen, which has three parts. A list shows the saved professors, each with
 * a delete icon. A login and password form adds a professor by passing the typed values to
 * DownloadProf. A last action erases all app files. Deleting a professor edits
 * profDefaut.profListe, saves it, reinitialises profDefaut and rebuilds the list. Erasing and
 * deleting both ask for confirmation in a DiagBox first.
 */
package com.syririx.chingprof;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Parametre {

    final String TAG = "Parametre";

    MainActivity parent;

    MyLog mLog ;

    public Parametre(MainActivity Parent) {
        parent = Parent;
        mLog = new MyLog(TAG,parent);
    }

    /**
     * The layout must be set first, because the list container and every field below are looked up
     * by id inside cadre_parametre.
     */
    public void affiche() {
        mLog.v("_________ affiche "+parent);
        parent.setContentView(R.layout.cadre_parametre);

        afficheAccueil_listeProfesseur();

        final EditText loginEdit = (EditText) parent.findViewById(R.id.param_ajout_login) ;
        loginEdit.setSingleLine();
        loginEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        loginEdit.setBackgroundColor(Color.WHITE);
        loginEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont);
        // sizeFont is used as pixels, both for the text size and for the padding on all four
        // sides.
        loginEdit.setPadding((int)parent.sizeFont,(int)parent.sizeFont,(int)parent.sizeFont,(int)parent.sizeFont);

        final EditText motPasseEdit = (EditText) parent.findViewById(R.id.param_ajout_mot_passe) ;
        motPasseEdit.setSingleLine();
        motPasseEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        motPasseEdit.setBackgroundColor(Color.WHITE);
        motPasseEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont);
        motPasseEdit.setPadding((int)parent.sizeFont,(int)parent.sizeFont,(int)parent.sizeFont,(int)parent.sizeFont);

        Button bout = (Button) parent.findViewById(R.id.param_ajout_ok) ;
        bout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLog.v("ajoute professeur");
                // Both fields must be non-empty; otherwise a toast names the missing one and
                // nothing is sent. Input made only of spaces passes this check.
                if (loginEdit.getText().length()==0) {
                    Toast.makeText(parent, "Veuillez saisir l'identifiant du professeur", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (motPasseEdit.getText().length()==0) {
                    Toast.makeText(parent, "Veuillez saisir le mot de passe du professeur", Toast.LENGTH_LONG).show();
                    return ;
                }
                ajouteProfesseur(loginEdit.getText().toString(),motPasseEdit.getText().toString()) ;
            }
        });

        TextView texte = (TextView) parent.findViewById(R.id.param_efface_tout) ;
        texte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DiagBox diag  = new DiagBox(parent) ;
                diag.setTitre("Effacer la mémoire");
                diag.setMessage("Souhaitez-vous effacer tous les fichiers liés à ChingProf?");
                // The dialog's own OK button is rebound, so confirming erases every file through
                // donnee.effaceFichierTout and then closes the dialog.
                Button b = (Button) diag.findViewById(R.id.buttonOk) ;
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parent.donnee.effaceFichierTout();
                        diag.dismiss();
                    }
                });
                diag.show();

            }
        });
    }




    /**
     * The login is lower-cased but the password is kept as typed. For example, "Dupont" and "Ab1"
     * give "chingprof-dupont-Ab1-identification.txt", which is passed to DownloadProf together
     * with ".profDownload.txt".
     */
    public void ajouteProfesseur(String log,String mot){
        mLog.v("_________ ajouteProfesseur "+log);

        new DownloadProf(parent,"chingprof-"+log.toLowerCase()+"-"+mot+"-identification.txt",".profDownload.txt");
    }




    // envoie la liste des professeurs vers l'affichage à l'écran
    public void afficheAccueil_listeProfesseur(){
        mLog.v("afficheAccueil_listeProfesseur "+parent.profDefaut.profListe.size());

        LinearLayout cadre = (LinearLayout) parent.findViewById(R.id.param_profs_login);
        // Existing rows are removed first, so repeated calls, such as the one after a deletion,
        // never show a professor twice.
        cadre.removeAllViews();

        // Width 0 with weight 1 lets the name take all the width left beside the trash icon, which
        // is a fixed square three times sizeFont.
        LinearLayout.LayoutParams cadreParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT) ;
        cadreParam.weight=1f;

        LinearLayout.LayoutParams corbeillesParam = new LinearLayout.LayoutParams((int)(parent.sizeFont*3), (int)(parent.sizeFont*3)) ;

        LinearLayout.LayoutParams pParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT) ;
        pParam.gravity=Gravity.CENTER ;

        LinearLayout.LayoutParams twParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT) ;
        twParam.setMargins((int)(parent.sizeFont*2),0,0,0);

        LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT) ;
        cParam.setMargins((int)parent.sizeFont,(int)(parent.sizeFont*2),(int)parent.sizeFont,0);

        mLog.v("Taille : "+parent.profDefaut.profListe.size());
        for (int i=0;i<parent.profDefaut.profListe.size();i++) {
            LinearLayout c = new LinearLayout(parent);

            LinearLayout p = new LinearLayout(parent);
            TextView textView = new TextView(parent) ;
            textView.setText(parent.profDefaut.profListe.get(i).identifiant) ;
            // sizeFont is in pixels, as for the edit fields.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont);
            p.addView(textView,twParam) ;

            ImageView bou = new ImageView(parent) ;
            bou.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.corbeille_1));

            c.addView(p,cadreParam);
            c.addView(bou,corbeillesParam);

            cadre.addView(c,cParam);

            // Each row captures its own index. The index stays valid because every deletion
            // rebuilds all rows from the updated list.
            final int numProf = i ;

            // Enregistrement de l'action du bouton supprimer le professeur
            bou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DiagBox diag = new DiagBox(parent);
                    diag.setTitre("Effacer un professeur?");
                    diag.setMessage("Etes vous sûr de vouloir effacer le professeur \""+parent.profDefaut.profListe.get(numProf).getIdentifiant()+"\"?") ;
                    Button b = (Button) diag.findViewById(R.id.buttonOk);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            diag.dismiss();
                            // Removal, saving and profDefaut.init all happen before the list is
                            // redrawn, so the new rows and their indices match the saved list.
                            parent.profDefaut.profListe.remove(numProf);
                            parent.profDefaut.profListeEnregistre() ;
                            parent.profDefaut.init();
                            afficheAccueil_listeProfesseur();
                        }
                    }) ;
                    diag.show();

                }
            }) ;
        }
    }

}

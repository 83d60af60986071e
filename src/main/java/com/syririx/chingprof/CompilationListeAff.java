/*
 * Builds the screen that lists a teacher's compilations for the selected class, each shown as a
 * tappable colored panel. When no compilation file exists, the screen only asks for a refresh.
 * Otherwise it loads the list from the file if memory holds none, fills a class spinner whose
 * change redraws the whole screen through the parent, and shows only the compilations of the
 * chosen class. A panel's background shows its state from the statement and correction dates and
 * the publie flags of its exercises. A tap stores the compilation's index and asks the parent for
 * the detail screen.
 */
package com.syririx.chingprof;

import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class CompilationListeAff {
    public CompilationListeAff(MainActivity parent) {
        this.parent=parent;
        mLog = new MyLog("Compilation",parent);
    }

    public void affichage() { // Affiche la liste des compilations
        mLog.v("______________ affichage");
        parent.setContentView(R.layout.compilation_liste); // layout des compilation / tableau de compilation
        TextView t=(TextView)parent.findViewById(R.id.compilation_liste_identifiant);
        t.setText(Html.fromHtml("<b>Identifiant : "+ parent.profDefaut.getIdentifiant()+"</b>"));
        ImageView actu=(ImageView)parent.findViewById(R.id.compilation_liste_actualise);
        actu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only starts the download; this screen is not redrawn here.
                parent.profCompilation.listeTelecharge(); // telecharge la liste des compilations
            }
        });

        // Without a stored compilation file nothing else is built, so the spinner and the panel
        // list stay empty.
        if(!parent.profCompilation.isFichier()) { // Si pas de fichier
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView txt=new TextView(parent);
            txt.setText("Actualisez la liste des compilations du professeur");
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont);

            txt.setGravity(Gravity.CENTER);
            LinearLayout aff=(LinearLayout)parent.findViewById(R.id.compilation_liste_message);
            aff.addView(txt,layoutParams);


        } else {  // Si ces fichiers existent
            // Loading happens only when memory holds no compilations, so a list already in memory
            // is reused as it is on each redraw.
            if(parent.profCompilation.liste==null || parent.profCompilation.liste.size()==0) { // Liste vide : chargement depuis le fichier
                parent.profCompilation.fichierCharge();
            }
            mLog.v("xxxxxxxxxxx "+parent.profCompilation.liste.size());

            mLog.v("xxxxxxxx nbrClasse:"+parent.profCompilation.classe.size()+" classe"+parent.profCompilation.classeActuelle);

            // La liste des classes //
            Spinner s=(Spinner)parent.findViewById(R.id.compilation_liste_classe_select);
            s.setAdapter(new MyArrayAdapter(parent,R.layout.list_view_row_item,R.id.classe_row,parent.profCompilation.classe));
            // Selecting the stored index keeps the chosen class across redraws.
            s.setSelection(parent.profCompilation.classeActuelle);
            s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A spinner reports its selection once it is laid out. Without this
                    // comparison, that report would call affiche again on every display; only a
                    // real change of class redraws.
                    if(CompilationListeAff.this.parent.profCompilation.classeActuelle!=position) {
                        CompilationListeAff.this.parent.profCompilation.classeActuelle=position;
                        CompilationListeAff.this.parent.pc.affiche();
                        mLog.v("xxxxxxxx pc.affiche A");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            s.setGravity(Gravity.CENTER);


            // Test du fichier //
            parent.profCompilation.compilCheckFichier();

            // Affichage de la liste a l'ecran
            LinearLayout aff=(LinearLayout)parent.findViewById(R.id.compilation_liste_view);

            for(int n=0;n<parent.profCompilation.liste.size();n++) { // Parcours de tout les fichier et les affiches puis au meme click active la page
                Compilation c=parent.profCompilation.liste.get(n);
                // Compilations are matched against the selected spinner entry by class name. A
                // compilation with an empty class shows only when the selected entry is empty too.
                if(c.getClasse().equals(parent.profCompilation.classe.get(parent.profCompilation.classeActuelle))) { // Classe selectionnée
                    TextView t1=new TextView(parent);
                    t1.setText(Html.fromHtml(c.getTitreFormate()));
                    boolean publicExo=false;
                    // Dates are stored in seconds and compared in milliseconds; a statement date
                    // of 100 becomes 100000 ms. compilation_0 marks a compilation with no class or
                    // whose statement time has not come yet.
                    if(c.getClasse().length()==0 || (c.getDateEnonce()*1000)>System.currentTimeMillis()) {
                        t1.setBackgroundResource(R.drawable.compilation_0);
                    }
                    else {
                        // This branch is reached only once the statement is open. A past
                        // correction gives compilation_3; otherwise the correction is still
                        // pending.
                        if((c.getDateCorrection()*1000)<System.currentTimeMillis()) { // Si la date de correction est passée
                            t1.setBackgroundResource(R.drawable.compilation_3);
                        }
                        else { // Enonce disponible mais correction pas encore
                            mLog.v("eeeeeeeeeeee C "+c.getExo().size());
                            // One published exercise is enough for compilation_2, and none gives
                            // compilation_1. For example, three exercises with publie false, true,
                            // false give compilation_2.
                            for(int e=0;e<c.getExo().size();e++) { // Cherche si un exercice de la compilation est publié
                                mLog.v("eeeeeeeee A "+c.getExo().get(e).getNum());
                                if(c.getExo().get(e).publie) {
                                    mLog.v("eeeeeeeee B "+c.getExo().get(e).getNum());
                                    publicExo=true;
                                }
                            }
                            if(publicExo) {
                                t1.setBackgroundResource(R.drawable.compilation_2);
                            }
                            else {
                                t1.setBackgroundResource(R.drawable.compilation_1);
                            }
                        }
                    }
                    // Sizes are multiples of MainActivity.marge. With marge 3, a panel is at least
                    // 60 px high, has 30 px side padding and sits 60 px below the previous one.
                    t1.setMinHeight(MainActivity.marge*20);
                    t1.setGravity(Gravity.CENTER_VERTICAL);
                    t1.setTextColor(parent.getResources().getColor(R.color.couleurTexte));
                    t1.setTextSize(TypedValue.COMPLEX_UNIT_PX,parent.sizeFont);

                    t1.setPadding(MainActivity.marge*10,MainActivity.marge*6,MainActivity.marge*10,MainActivity.marge*6);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(MainActivity.marge*10,MainActivity.marge*20,MainActivity.marge*10,MainActivity.marge*2);
                    // The loop index is copied into a final local so each listener keeps its own
                    // panel's index. That index is a position in the full list, which
                    // CompilationAff reads back through compilationActuelle.
                    final int indice=n;
                    t1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { // Affiche la page de la compilation
                            CompilationListeAff.this.parent.profCompilation.compilationActuelle = indice;
                            CompilationListeAff.this.parent.numAffiche = 11;
                            // Clearing the flag opens the detail screen in offline mode, with grey
                            // exercise buttons until its exercise list is downloaded again.
                            CompilationListeAff.this.parent.compilAff.internet=false;
                            CompilationListeAff.this.parent.pc.affiche();
                        }
                    });
                    aff.addView(t1, params);
                    mLog.v("xxxxxxxxxxxxx 5");
                }
            }
        }


    }

    MainActivity parent;
    MyLog mLog;
}

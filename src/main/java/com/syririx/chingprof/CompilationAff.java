/*
 * Shows the detail screen of the compilation picked in the teacher's list: header text views, two
 * buttons that ask the parent for the statement or correction PDF, and a five-column grid with one
 * button per exercise. The internet button downloads a per-compilation exercise list, and
 * internetListeExo then parses that file into the compilation and turns on online mode. In online
 * mode a grid click downloads one exercise's publication state, and exoPublieActu recolors the
 * matching button. itemCouleur gives each button its color from the same online flag and the
 * exercise's publie field.
 */
package com.syririx.chingprof;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompilationAff {
    public CompilationAff(MainActivity parent) {
        this.parent=parent;
        mLog = new MyLog("CompilationAff",parent);
    }

    public void affichage() { // Affiche les detail de la compilation
        parent.setContentView(R.layout.compilation); // layout des fichiers compilations
        // The compilation is chosen by the index stored when its panel was tapped in the list
        // screen. That index is a position in the whole list, not in the class-filtered view, and
        // the field set here is the one every other method of this class uses.
        compil=parent.profCompilation.liste.get(parent.profCompilation.compilationActuelle);
        mLog.v("___________ affichage - num:"+compil.getNumCompil()+" me:"+compil.getExoModif()+" mp:"+compil.getParamModif());
        TextView t=(TextView)parent.findViewById(R.id.compilation_professeur);
        t.setText(Html.fromHtml("<b>"+parent.profDefaut.identifiant+"</b>"));
        t=(TextView)parent.findViewById(R.id.compilation_classe);
        String classe=parent.profCompilation.classe.get(parent.profCompilation.classeActuelle);
        // An empty class name is shown as "Aucune" on screen only; the stored value stays empty.
        if(classe.equals("")) {
            classe="Aucune";
        }
        t.setText(Html.fromHtml("<b>"+classe+"</b>"));
        t=(TextView)parent.findViewById(R.id.compilation_numcompilation);
        t.setText(Html.fromHtml("<b>"+compil.getNumCompil()+"</b>"));
        t=(TextView)parent.findViewById(R.id.compilation_titre);
        t.setText(Html.fromHtml("<b>"+compil.getTitre()+"</b>"));
        t=(TextView)parent.findViewById(R.id.compilation_date_enonce);
        t.setText(Html.fromHtml("<b>"+parent.profCompilation.dateFormat(compil.getDateEnonce())+"</b>"));
        t=(TextView)parent.findViewById(R.id.compilation_date_correction);
        t.setText(Html.fromHtml("<b>"+parent.profCompilation.dateFormat(compil.getDateCorrection())+"</b>"));
        ImageView i=(ImageView)parent.findViewById(R.id.compilation_pdf_enonce);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compilationType 1 asks for the statement and 2 for the correction; the parent's
                // affiche call then redraws according to numAffiche 111 and this type.
                parent.profCompilation.compilationType=1;
                parent.numAffiche=111;
                parent.pc.affiche();
            }
        });
        i=(ImageView)parent.findViewById(R.id.compilation_pdf_correction);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.profCompilation.compilationType=2;
                parent.numAffiche=111;
                parent.pc.affiche();
            }
        });
        i=(ImageView)parent.findViewById(R.id.compilation_internet);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLog.v("acces internet");
                // The remote name carries the identifiant, the password, the compilation number
                // and both modification stamps, so a changed stamp requests another file. The
                // local name compilListeExo-<teacher number>-<compilation number> is the one
                // internetListeExo reads later.
                new DownloadProf(parent,"/chingprof-"+ parent.profDefaut.identifiant+"-"+ parent.profDefaut.motPasse+"-"+ compil.getNumCompil()+"-"+ compil.getExoModif()+"-"+ compil.getParamModif()+"-compil-liste-exo.txt","compilListeExo-"+parent.profDefaut.numero+"-"+compil.getNumCompil());
            }
        });

        // Crée la liste des exercices
        mGrid=new MyGridView(parent);
        mGrid.setNumColumns(5);
        // Column width and spacing scale with the parent's font size. For example, sizeFont 40
        // gives 160 px columns, 60 px vertical gaps and 40 px horizontal gaps, and
        // STRETCH_COLUMN_WIDTH then widens the columns to fill the row.
        mGrid.setColumnWidth((int) (parent.sizeFont*4));
        mGrid.setVerticalSpacing((int) (parent.sizeFont*1.5));
        mGrid.setHorizontalSpacing((int) (parent.sizeFont*1.0));
        mGrid.setGravity(Gravity.CENTER);
        mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // créé effectivement les bouttons d'acces aux exercices //
        mLog.v("________________ afficheBoutonExercice");
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLog.v("click on item");
                // Until internetListeExo has run, clicks do nothing. The list screen clears this
                // flag each time it opens a compilation.
                if(!internet) { // Gestion de la ou nous sommes sur internet ou sur fichier
                    return;
                }
                // The grid position is used directly as the exercise index, so grid items must
                // follow the order of compil.getExo(). The saved file
                // exoPublie-<compilation>-<exercise> is what exoPublieActu reads.
                new DownloadProf(CompilationAff.this.parent,"/chingprof-"+ CompilationAff.this.parent.profDefaut.identifiant+"-"+ CompilationAff.this.parent.profDefaut.motPasse+"-"+ compil.getNumCompil()+"-"+ compil.getExo().get(position).getNum()+"-exoPublie.txt","exoPublie-"+compil.getNumCompil()+"-"+compil.getExo().get(position).getNum());
            }
        });
        myAdapter=new MyGridAdapter(parent);
        mGrid.setAdapter(myAdapter);
        LinearLayout grid=(LinearLayout)parent.findViewById(R.id.compilation_grid);
        grid.addView(mGrid);
    }

    /******** mise à jour apres une requete **********/
    // Modifie l'affichage du bouton de l'exercice selon son etat de publication
    public void exoPublieActu(String compil,String exo) {
        // The parameter compil is the compilation number as text and hides the field of the same
        // name, so the field is reached through CompilationAff.this.
        mLog.v("zzzzzzz "+CompilationAff.this.compil+" "+exo);
        File file = new File(CompilationAff.this.parent.dossierStockage, "exoPublie-" + compil + "-" + exo);
        if (file.exists()) {
            List<String> t=parent.donnee.litFichier(file);
            // The file must hold exactly one line: "1" for a published exercise and any other text
            // for an unpublished one.
            if(t.size()!=1) {
                mLog.v("Erreur");
            }
            else {
                // L'afficher en vert
                for (int n = 0; n < CompilationAff.this.compil.getExo().size(); n++) {
                    // Each exercise whose number equals the parsed exo is recolored. Its publie
                    // flag is updated too, so itemCouleur gives the same color on a later redraw.
                    // A non-numeric exo makes parseInt throw.
                    if (CompilationAff.this.compil.getExo(n).getNum() == Integer.parseInt(exo)) {
                        if (t.get(0).equals("1")) { // Cas ou c'est un exo publie et cliquable
                            mGrid.getChildAt(n).setBackgroundResource(R.drawable.classeconnecte_exercice_vert);
                            CompilationAff.this.compil.getExo(n).publie = true;
                        } else { // Cas où l'exo n'est pas publie
                            mGrid.getChildAt(n).setBackgroundResource(R.drawable.classeconnecte_exercice_orange);
                            CompilationAff.this.compil.getExo(n).publie = false;
                        }
                    }
                }
            }
        }
    }


    /******** couleur de l'exercice a afficher *******/
    public int itemCouleur(int i) {
        // Offline, every button is grey whatever its publie value; online, green means published
        // and orange means not.
        if(internet) {
            if(compil.getExo(i).publie) {
                return R.drawable.classeconnecte_exercice_vert;
            }
            else {
                return R.drawable.classeconnecte_exercice_orange;
            }
        }
        else {
            return R.drawable.classeconnecte_exercice_gris;
        }
    }


    public void internetListeExo() {
        mLog.v("internetListeExo");
        // The flag is set before the file checks, so grid clicks become active even when the list
        // file is missing or does not hold exactly one line.
        internet=true;

        File file = new File(parent.dossierStockage, "compilListeExo-"+parent.profDefaut.numero+"-"+compil.getNumCompil());
        if (!file.exists()) {
            mLog.v("Erreur fichier");
            return;
        }
        ArrayList<String> t = parent.donnee.litFichier(file);
        if(t.size()!=1) {
            mLog.v("Erreur lecture fichier");
            return;
        }
        // setExos replaces the exercise list with the entries of the single line, items
        // num-date-acces separated by |, and marks an exercise published when acces is "1".
        compil.setExos(t.get(0));
        for (int n = 0; n < CompilationAff.this.compil.getExo().size(); n++) {
        }
    }

    /**
     * false means offline mode; CompilationListeAff resets it before opening a compilation.
     */
    boolean internet=false;
    Compilation compil;
    MyGridView mGrid;
    MainActivity parent;
    MyLog mLog;
    MyGridAdapter myAdapter;
}

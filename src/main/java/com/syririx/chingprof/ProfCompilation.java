/*
 * Manages a professor's compilation list. The list file, named after the professor's number, is
 * downloaded and parsed into Compilation objects. The parsed list then drives the queueing and
 * fetching of each compilation's two PDFs that are missing from the storage folder. The class also
 * formats dates for display and opens the selected PDF. fichierCharge must run before the search,
 * check and display methods, since they all read liste.
 */
package com.syririx.chingprof;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfCompilation {

    public static final String FICHIER_PROF_COMPILATION = ".compilation-xxx.txt";

    MainActivity parent = null;

    MyLog mLog ;

    ArrayList<Compilation> liste ;

    List<String> classe ;

    int version ;

    ArrayList<String> listeCompilFichier ;

    int compilationActuelle ;

    int compilationType ;

    int classeActuelle ;

    Pattern pattern = Pattern.compile("compil-([0-9]+)-([0-9]+)-([0-9]+)-([0-9]+)$");

    Matcher matcher ;


    // constructeur
    public ProfCompilation(MainActivity Parent) {
        parent=Parent ;
        mLog = new MyLog("ProfCompiation",parent);
    }

    /**
     * Détermine le nom du fichier
     * @return
     */
    public String nomFichier(){

        // For example, professor number 12 gives ".compilation-12.txt".
        return FICHIER_PROF_COMPILATION.replace("xxx",Integer.toString(parent.profDefaut.numero));
    }


    /**
     *
     * Vérifie la présence du fichier dans le répertoire de stockage
     *
     * @return True si le fichier est déjà présent
     */
    public boolean isFichier() {
        File fichier ;
        fichier = new File(parent.dossierStockage,  nomFichier());
        if (fichier.exists()) {
            return true;
        }
        else {
            return false ;
        }
    }

    public void listeTelecharge(){
        parent.donnee.download(
                "chingprof-" + parent.profDefaut.identifiant + "-" + parent.profDefaut.motPasse + "-compilation-liste.txt",
                parent.profCompilation.nomFichier());
    }


    /**
     * Charge la liste des compilations
     * @return True si OK, False si non chargé
     */
    public boolean fichierCharge() {
        ArrayList<String> listeLigne = parent.donnee.litFichier(nomFichier());
       mLog.v("__________ fichierCharge fichier: "+nomFichier()+" nbrLigne:"+listeLigne.size());
        mLog.v("xxxxxxxxxxx A") ;

        liste = new ArrayList<>();
        long timeA=System.currentTimeMillis();
        for (int i = 0; i < listeLigne.size(); i++) {
            if (i==0){
                version=Integer.parseInt(listeLigne.get(0));
            }
            else if (i==1){
                // A list belonging to another professor is rejected. Like the field-count check,
                // this returns false with liste only partly filled.
                if (parent.profDefaut.numero !=Integer.parseInt(listeLigne.get(1))) {
                    return false ;
                }
            }
            else if (i==2) {
                classe = Arrays.asList(listeLigne.get(i).split(";"));

            }
            else {
                List<String> list2 = Arrays.asList(listeLigne.get(i).split(";"));
                // split drops trailing empty strings, so a line whose last fields are empty has
                // fewer than seven parts and rejects the whole file.
                if (list2.size() !=7) {
                    mLog.v("Erreur de taille de la ligne : "+list2.size());
                    return false ;
                }

                Compilation compil = new Compilation();
                compil.setClasse(list2.get(0));
                compil.setTitre(list2.get(1));
                compil.setNum(list2.get(2));
                compil.setNomFichier(list2.get(3));
                matcher = pattern.matcher(list2.get(3)) ;
                // For example, "compil-5-12-3-7" gives exoModif "3" and paramModif "7"; a name
                // that does not match skips both setters.
                if (matcher.find()){
                    mLog.v("kkkkkkkkkkkkkkkk "+matcher.group(4));
                    compil.setExoModif(matcher.group(3));
                    compil.setParamModif(matcher.group(4));
                }
                compil.setEnonceDate(list2.get(4));
                compil.setCorrectionDate(list2.get(5));
                compil.setExos(list2.get(6));
                liste.add(compil);
                mLog.v("xxxxxxxxxxx rrr"+i+" "+compil.getNomFichier());
            }
        }
        mLog.v("eeeeeeeeeeee "+(System.currentTimeMillis()-timeA));
        return true;
    }


    /**
     * chercheFichierCompilation est true si le nom de fichier est présent dans la liste des
     * compilations.
     *
     * @param fichier
     * @return
     */
    public boolean chercheFichierCompilation(String fichier){
        boolean trouve = false ;
        for (int i=0;i<liste.size();i++){
            if (fichier.equals(liste.get(i).getNomFichier())) {
                trouve=true ;
            }
        }
        return trouve ;
    }


    /**
     * construit la listeCompilFichier de ce qui n'est pas présent dans le répertoire de téléchargement
     *
     */
    public void compilCheckFichier() {
        String fichier ;
        listeCompilFichier= new ArrayList<>() ;

        for (int i = 0; i < liste.size(); i++) {
            // j takes the values 1 and 2, so each compilation needs "<name>-1.pdf" and
            // "<name>-2.pdf". Only the files that are absent are queued.
            for (int j=1;j<3;j++) {
                fichier = liste.get(i).getNomFichier()+"-"+j+".pdf";
                File fil ;
                fil = new File(parent.dossierStockage,fichier);
                if (!fil.exists() ) {
                    listeCompilFichier.add(fichier);
                }
            }
        }
        compilCheckFichier_download();
    }

    public void compilCheckFichier_download() {
        mLog.v("xxxxxx compilCheckFichier_download") ;
        if (listeCompilFichier.size()==0) {
            return ;
        }

        // Each call starts at most one download, taking the head of the queue and leaving the rest
        // for later calls.
        String fichier = listeCompilFichier.remove(0) ;
        parent.donnee.download("chingprof-"+parent.profDefaut.getIdentifiant()+"-"+parent.profDefaut.getMotPasse()+"-"+fichier,fichier);
    }

    public String dateFormat(long date){
        // date is in seconds. 0 shows "Maintenant" and Integer.MAX_VALUE shows "Jamais". Any other
        // value is multiplied by 1000 and formatted in the professor's timezone; an empty
        // professor gives an empty ID, which TimeZone resolves to GMT.
        if (date==0){
            return "Maintenant";
        }
        if (date==Integer.MAX_VALUE){
            return"Jamais";
        }

        SimpleDateFormat tf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        TimeZone t = TimeZone.getTimeZone(parent.profDefaut.getTimezone());
        tf.setTimeZone(t);
        String str=tf.format(new Date(date*1000L));
        mLog.v(str);
        return str ;
    }

    public void afficheCompilation(){
        // The -1 or -2 suffix chosen through compilationType matches the files fetched by
        // compilCheckFichier.
        parent.affPdf.afficheFichier(this.liste.get(compilationActuelle).getNomFichier()+"-"+compilationType+".pdf");

    }

}

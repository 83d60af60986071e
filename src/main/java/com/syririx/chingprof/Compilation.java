package com.syririx.chingprof;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Objet compilation
 *  La compilation contient une liste d'exercice.
 *
 *  Méthode set :
 *  setNum              : determine le numero de la compilation actuelle
 *  setClasse           : determine la classe actuelle
 *  setTitre            : determine le titre de la compilation actuelle
 *  setNomFichier       : determine le nom du fichier associe a la compilation actuelle
 *  setExoModif         : determine la date de modification globale des exercices (du fichier compilation)
 *  setParamModif       : determine la date de modification globale des parametres (du fichier compilation)
 *  setPosition         : determine la position de la compilation dans le fichier
 *  setEnonceDate       : determine la date de l'enonce de la compilation
 *  setCorrectionDate   : determine la date de correction de la compilation
 *  setExo              : determine la liste des exercice de la compilation
 *  setExos             : determine la liste des exercice de la compilation en fonction d'une ligne.
 *
 *  Methode get
 *  getNumCompil        : retourne le numero de la compilation actuelle
 *  getClasse           : retourne la classe de la compilation actuelle
 *  getExo              :   .... pour les exercices
 *  getPosition         : retourne la position de la compilation actuelle dans le fichier.
 *  getTitre            : retourne le titre de la compilation actuelle.
 *  getDateEnonce       : retourne la date de l'enonce
 *  getDateCorrection   : retourne la date de correction
 *  getNomFichier       : donne le nom du fichier compilation
 *  getNomFichierCompilation : donne le nom du fichier PDF de la compilation
 *  getNomExercice      : donne le nom d'un exercice de la compilation
 */
class Compilation {

    private int numCompil;
    private String classe;
    private String nomFichier;
    private List<ExoCompil> exos;
    private long exoModif;
    private long paramModif;
    private int position;
    private long enonceDate;
    private long correctionDate;
    private String titre;
    ExoCompil exoTmp;
    Pattern pattern = Pattern.compile("([0-9]+)-([0-9]+)-([0-9]+)");
    Matcher match;

    // Constructeur
    public Compilation() {
        numCompil=-1;
        nomFichier="";
        position=-1;
        titre="";
        exos=new ArrayList<ExoCompil>();
        exoModif=0;
        paramModif=0;
        enonceDate=0;
        correctionDate=0;
    }


    // Méthodes set //
    public void setNum(int n) {
        numCompil=n;
    }

    public void setNum(String num) {
        Pattern p = Pattern.compile("^[0-9]+$");
        Matcher m = p.matcher(num);
        if(m.find()) {
            numCompil=Integer.parseInt(num);
        } else {
            numCompil=0;
        }
    }

    public void setClasse(String classe) {
        this.classe=classe;
    }
    public void setTitre(String titre) {
        this.titre=titre;
    }
    public void setNomFichier(String nom) {
        this.nomFichier=nom;
    }
    public void setExoModif(long date) {
        this.exoModif=date;
    }
    public void setParamModif(long date) {
        Log.v(TAG,"kkkkkkkkkkk aa:"+date);
        this.paramModif=date;
    }
    public void setExoModif(String date) {
        Pattern p = Pattern.compile("^[0-9]+$");
        Matcher m = p.matcher(date);
        if(m.find()) {
            exoModif=Integer.parseInt(date);
        } else {
            exoModif=-2;
        }
    }
    public void setParamModif(String date) {
        Log.v(TAG,"kkkkkkkkkkk bb:"+date);
        Pattern p = Pattern.compile("^[0-9]+$");
        Matcher m = p.matcher(date);
        if(m.find()) {
            paramModif=Integer.parseInt(date);
        } else {
            paramModif=-2;
        }
    }



    public void setPosition(int p) {
        position=p;
    }
    public void setEnonceDate(String date) {
        enonceDate=Integer.parseInt(date);
    }
    public void setCorrectionDate(String date) {
        correctionDate=Integer.parseInt(date);
    }
    public void setExos(String ligne) { // parcourt la liste des exercices (num-date-acces separes par |)
    Log.v("aaa","eeeeeeeeeeeee D "+ligne);
        exos=new ArrayList<ExoCompil>();
        List<String> t = Arrays.asList(ligne.split("\\|"));
        for(int l=0;l<t.size();l++) {
            Log.v("aaa","eeeeeeeeeeeee E "+t.get(l));
            match = pattern.matcher(t.get(l));
            if(match.find()) {
                Log.v("aaa","eeeeeeeeeeeee F ");
                exoTmp=new ExoCompil();
                exoTmp.setNum(match.group(1));
                exoTmp.setDateModification(match.group(2));
                exoTmp.setAccesCorrection(match.group(3));
                if(match.group(3).equals("1")) {
                    exoTmp.publie=true;
                }
                else {
                    exoTmp.publie=false;
                }
                exos.add(exoTmp);

            }
        }
    }

    public void setExo(String exo, int consigne) {
        String reg = "^"+"[0-9]+-[0-9]+-[0-9]+" +"(,"+"[0-9]+-[0-9]+-[0-9]+"+")*$";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(exo);
        if(m.find()) {
            List<String> t = Arrays.asList(exo.split(","));
            for(int l=0;l<t.size();l++) {
                List <String> v= Arrays.asList(t.get(l).split("-"));
                ExoCompil exoCompil = new ExoCompil(getPosition(),getNumCompil(),Integer.parseInt(v.get(0)),Long.parseLong(v.get(1)),Integer.parseInt(v.get(2)),l,consigne);
                exos.add(exoCompil);
            }
        } else {
            Log.v("My objet - setExo",exo); // Gestion de l'erreur
            exos=null;
        }
    }

    /**** Indique si la structure a été correctement remplie *******/
    public boolean verif() { // Teste si la compilation est valide
        boolean v=true;
        if(numCompil<1) {
            v=false;
        }
        if(exoModif==-2) { // Compilation invalide
            v=false;
        }
        if(paramModif==-2) { // Compilation invalide
            v=false;
        }
        if(exos==null) {
            v=false;
        }
        else {
            if(exos.size()==0) { // Aucun exercice dans la compilation
                v=false;
            }
        }
        return v;
    }

    /***** Liste des liens à télécharger pour la compilation ******/
    public List<String> lienTelecharge(Prof prof,int exo) { // Renvoie le chemin distant puis le nom du fichier local
        Log.v(TAG,"?????????????????? lienTelecharge");
        List<String> v=new ArrayList<String>();
        v.add(prof.getIdentifiant()+"/"+prof.getMotPasse()+"/0/"+getNumCompil()+"/"+exo+"/"+ getExoModif()+"/compilation.pdf");
        v.add("c"+prof.getNumero()+"-"+numCompil+"-"+exo+"-"+getExoModif()+".pdf");
        return v;
    }

    public int getNumCompil() {
        return numCompil;
    }
    public int getPosition() {
        return position;
    }
    public String getTitre() {
        return titre;
    }

    public String getTitreFormate() {
        if(titre.trim().length()==0) {
            return "<b>Feuille "+numCompil+"</b>";
        }
        else {
            return "<b>"+titre+"</b><br>" +
                    "<i>Feuille "+numCompil+"</i>";
        }
    }

    public String getNomFichier() {
        return nomFichier;
    }
    public String getClasse() {
        return classe;
    }
    public List<ExoCompil> getExo() {
        return exos;
    }
    public ExoCompil getExo(int n) {
        return exos.get(n);
    }
    public long getExoModif() {
        return exoModif;
    }
    public long getParamModif() {
        return paramModif;
    }
    public long getDateEnonce() {
        return enonceDate;
    }
    public long getDateCorrection() {
        return correctionDate;
    }


    public int getSizeExo() {
        return exos.size();
    }

    public String getNomFichierCompilation(Prof prof,int exo) {
        return "c"+prof.getNumero()+"-"+ getNumCompil()+"-"+exo+"-"+ getExoModif()+"-"+ getParamModif()+".pdf";
    }

    /******* Constantes *****/
    static final String TAG = "Obj Compilation";

    public String getNomExercice(int i, int e) {
        return getExo(i).getNom(e);
    }
}

package com.syririx.chingprof;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Prof par défaut
public class ProfDefaut extends Prof {
    public static final String FICHIER_PROF_DEFAUT = ".profDefaut.txt"; // contient le numéro du prof par défaut
    public static final String FICHIER_PROF_DOWNLOAD = ".profDownload.txt"; // contient les donnees du prof en cours de telechargement
    public static final String FICHIER_PROFS_LISTE = ".profs.txt"; // fichier des profs, permettant de les stocker

    List<List<String>> clFichierExterne = new ArrayList<>();
    List<List<String>> telechargeListe = new ArrayList<>();
    List<Prof> profListe = new ArrayList<> ();
    List<String> profListeString = new ArrayList<> ();
    ArrayList<ArrayList<String>> classeListe = new ArrayList<ArrayList<String>>();
    int classeActuelle = 0;

    MainActivity parent;
    MyLog mLog;

    public ProfDefaut (MainActivity parent) {
        this.parent = parent;
        mLog = new MyLog("ProfDefaut", parent);
        mLog.v("____________constructor A");
    }

    public ProfDefaut (MainActivity parent, Prof prof) {
        this.parent = parent;
        mLog = new MyLog("ProfDefaut", parent);
        mLog.v("____________constructor B");
        if (prof.numero == -1)
            vide ();
        else {
            identifiant = prof.identifiant;
            motPasse = prof.motPasse;
            numero = prof.numero;
        }
    }

    public void vide () {
        parent.donnee.ecritFichier(FICHIER_PROF_DEFAUT, "-1");
        identifiant = "";
        motPasse = "";
        numero = -1; // aucun prof
        timezone = "Europe/Paris";
        parent.profCompilation.version = 0;
        parent.profCompilation.liste = new ArrayList<> ();
        parent.profCompilation.listeCompilFichier = new ArrayList<> ();
        parent.profCompilation.classe = new ArrayList<> ();
        parent.profCompilation.classeActuelle = 0;
        parent.profCompilation.compilationActuelle = 0;
        parent.profCompilation.compilationType = 0;
    }

    public void init () {
        mLog.v("_____________ init "+parent.profDefaut.numero);

        // Lécture de la liste
    	if (profListeLecture ()==false)
    		mLog.v("Grosse erreur sur la construction du fichier des utilisateurs");

    	// verification de la liste
        if (profListe.size()<1) {
        	mLog.v("Aucun professeur dans la liste");
            vide ();
            return ;
        }

        File fichier = new File(parent.dossierStockage, FICHIER_PROF_DEFAUT);

        // si le fichier des profs par defaut n'existe pas ==> ca se reconstruit sur le premier prof
        if (!fichier.exists ()) {
        	mLog.v("Reconstruit le fichier du num\u00e9ro du prof par d\u00e9faut");
        	charge (profListe.get(0).numero);
        	mLog.v("Prof par d\u00e9faut:"+parent.profDefaut.getNumero());
            return;
        }

        // lécture du fichier du numéro du prof par defaut
        ArrayList<String> liste = parent.donnee.litFichier (FICHIER_PROF_DEFAUT); // lit le numéro du prof
        if (liste.size()!=1) {
            vide ();
        	mLog.v("Prof par d\u00e9faut:null");
            return;
        }
        
        // lécture du numero du prof
        int numeroLu=-1;
    	try {
    		numeroLu = Integer.parseInt (liste.get(0));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        // lecture correct... charge la liste des professeurs
        charge (numeroLu==-1 && profListe.size()>0 ? profListe.get(0).getNumero() : numeroLu); // charge les informations du prof
    }


    // numéro du prof à charger - s'il n'est pas dans la liste, le prof par défaut est vidé
    public void charge (int numero) {
    	mLog.v("________ charge profDefaut:"+parent.profDefaut.getIdentifiant()+" "+parent.profDefaut.getNumero());
        boolean chargement = false;

        for (int i = 0; i < profListe.size(); i++) {
            if (profListe.get(i).getNumero() == numero) {
                this.numero = numero;
                identifiant = profListe.get(i).identifiant;
                motPasse = profListe.get(i).motPasse;
                timezone = profListe.get(i).timezone;
                chargement = true;
            }
        }
        if (chargement == false) {
            vide();
            return;
        }

        // numero encore OK
        // la liste des compilations en mémoire est celle de l'ancien prof
        parent.profCompilation.liste = new ArrayList<> ();
        parent.profCompilation.classeActuelle = 0;
        parent.donnee.ecritFichier(FICHIER_PROF_DEFAUT, Integer.toString(numero)); // nom du prof par défaut => fichier .profDefaut.txt
        //charge les fichiers externes
        parent.donnee.clChargeFichierExterne();
    }


    // Ajoute au donnees que l'utilisateur n'a pas dej a le professeur
    // le fichier telecharge ne contient qu'un prof, par consequent on ne lit que le premier element.
    public boolean profListeAjoute () {
		mLog.v("_________ profListeAjoute "+FICHIER_PROF_DOWNLOAD);

		// Vérification de l'existence
        File fic = new File(parent.dossierStockage, FICHIER_PROF_DOWNLOAD);
        if (!fic.exists ()) {
        	mLog.v("Erreur : le fichier n'existe pas");
        	return false;
        }

		// Lécture du fichier
		ArrayList<String> list = parent.donnee.litFichier (FICHIER_PROF_DOWNLOAD);
    	
		// Vérification du nombre de ligne
		if (list.size () != 1) { // une seule ligne pour un seul prof
        	mLog.v("Erreur : taille du fichier");
        	return false;
        }

		// Ajoute le prof téléchargé
        Pattern p = Pattern.compile("^(.+)#([0-9]+)#(.+)#(.+)$");
        Matcher m = p.matcher(list.get(0));
        if (!m.find()) { 
        	mLog.v("Erreur : syntaxe du fichier de t\u00e9l\u00e9chargement");
        	return false;
        }
        int num = 0;
        try {
			num = Integer.parseInt(m.group (2));
		} catch (NumberFormatException e) {
        	mLog.v("Erreur : num\u00e9ro prof");
        	return false;
		}
        if (num == -1) {
        	mLog.v("Erreur : num\u00e9ro prof 2");
        	return false;
        }

        Prof prof = new Prof(m.group(1), num, m.group(3), m.group(4));

        // vérifie que ce professeur n'existe pas dans la liste
        boolean ajout = true;
        for (int i=0 ; i<profListe.size() ; i++)
        	if (prof.getNumero()==profListe.get(i).getNumero()) 
        		ajout = false;

        // si ajout faux alors le professeur existe dej a
        if (ajout) {
        	mLog.v("professeur ajout\u00e9 : "+m.group(1));
        	// le prof n'existe pas, on l'ajoute
			profListe.add(prof);

        	mLog.v("taille A : "+profListe.size());
			// enregistre le prof, relis la liste
			profListeEnregistre();

			// charge le professeur
			parent.donnee.ecritFichier(FICHIER_PROF_DEFAUT,""+prof.getNumero());

        	mLog.v("taille B : "+profListe.size());

			// charge le professeur
			charge(prof.getNumero());

			mLog.v("Definit le nouveau prof par d\u00e9faut "+prof.getIdentifiant());
		}
        return true;
    }


    // Réécrit le fichier des profs
    public void profListeEnregistre () {
    	mLog.v("____________profListeEnregsitre");
    	
    	ArrayList <String> liste = new ArrayList <String> ();

    	for (int i=0 ; i<profListe.size() ; i++) {
    		Prof prof = profListe.get(i);
    		liste.add(prof.identifiant+"#"+prof.numero+"#"+prof.motPasse+"#"+prof.timezone);
    	}

    	// Ecriture du fichier en un coup
	    parent.donnee.ecritFichier(FICHIER_PROFS_LISTE, liste);

    	// reconstruit la liste des profs
    	profListeLecture();
    }

    public boolean profListeLecture () {
    	mLog.v("__________ profListeLecture");

    	// reconstruit la liste des professeurs
    	profListe = new ArrayList <Prof>();
    	
    	// ouvre le fichier
    	File f = new File(parent.dossierStockage, FICHIER_PROFS_LISTE);

    	// Vérifie l'existence du fichier, si non, le crée
    	if (!f.exists()) { 
    		try {
    		    f.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    		    mLog.v("Erreur sur la cr\u00e9ation du fichier");
    		    return false;
    		}
    	}

    	// lécture du fichier
		List<String> liste = parent.donnee.litFichier (f);
		if (liste.size()<1)
			mLog.v("Le fichier est vide - prof par d\u00e9faut s\u00e9lectionn\u00e9");

        // récupère les profs et les enregistre dans la liste
        Pattern p = Pattern.compile("^(.+)#([0-9]+)#(.+)#(.+)$");
        Matcher m;
        boolean reconstructionFichier = false;
        for (int i=0 ; i<liste.size() ; i++) { // pour chaque ligne
            String ligne = liste.get(i);
        	m = p.matcher(ligne);
        	if (m.find()) {
        		profListe.add(new Prof(m.group(1), Integer.parseInt(m.group(2)), m.group(3), m.group(4)));
            	mLog.v("Charge identifiant : "+m.group(1));
        	}
        	else
        		reconstructionFichier = true;
        }
        if (reconstructionFichier)
        	profListeEnregistre();

        mLog.v("uuuuuuu "+profListe.size());
        return true;
    }
}

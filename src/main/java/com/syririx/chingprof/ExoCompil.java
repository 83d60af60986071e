/*
 * Holds one exercise of a compilation: its number, modification stamp, status code, positions and
 * publication flag. The values come either from the full constructor or from setters that parse
 * strings. From these values it builds the local PDF name, the download path, and a background
 * colour that reflects the status. The no-argument constructor sets every numeric field to -1 and
 * publie to false.
 */
package com.syririx.chingprof;

import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// *********************************************************
// Exercice appartenant à une compilation
// *********************************************************
class ExoCompil {
	private int num;
	private long dateModification;
	private int cc_statut;
	private int position;

	// Numéro de la compilation
	private int numCompil;
	private int numPositionCompil;
	public boolean publie;

	// Numéro dans le tableau glogal
	private int id;

	public ExoCompil(){
		this.num = -1;
		this.dateModification = -1;
		this.cc_statut = -1;
		this.position = -1;
		this.numCompil = -1;
		this.numPositionCompil = -1;
		this.id = -1;
		this.publie = false;
	}

	public ExoCompil(int numPositionCompil, int numCompil, int num, long dateModification, int cc_statut, int position, int id) {
		this.numPositionCompil = numPositionCompil;
		this.numCompil = numCompil;
		this.num = num;
		this.dateModification = dateModification;
		this.cc_statut = cc_statut;
		this.position = position;
		// From API 17 onward the id comes from View.generateViewId and the id argument is ignored.
		// setNumPositionGlobal can overwrite the id later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			this.id = id;
		else
			this.id = View.generateViewId();
	}
	// Numéro de la compilation
	public int getNumCompil() {return this.numCompil;}
	public int getNumPositionCompil() {return this.numPositionCompil;}
	// Numéro dans le tableau glogal
	public int getId() {return this.id;}

	public int getNum() {return this.num;}
	public long getDateModification() {return this.dateModification;}
	public int getCc_statut() {return cc_statut;}
	public int getPosition() {return this.position;}

	// Donne le vrai nom du fichier de l'exomcompil
	public String getNom(int type) {
		// For example, num 12, type 2 and stamp 345 give "e12-2-345.pdf", the same format that
		// Donnee.clDemandeExoNom produces.
		return "e" + getNum() + "-" + type + "-" + getDateModification()+ ".pdf";
	}

	public void setNumCompil(int numCompil) { this.numCompil = numCompil;}
	public void setNumPositionCompil(int numPositionCompil) { this.numPositionCompil = numPositionCompil;}
	// Numéro dans le tableau glogal
	public void setNumPositionGlobal(int numPositionGlobal) { this.id = numPositionGlobal;}

	/**
	 * parseInt throws NumberFormatException on null or non-numeric text.
	 */
	public void setNum(String num) {this.num = Integer.parseInt(num);}
	/**
	 * Only exactly "1" sets publie; null or any other value clears it.
	 */
	public void setAccesCorrection(String accesCorrection) {this.publie = "1".equals(accesCorrection);}
	public void setCc_statut(int cc_statut) {this.cc_statut = cc_statut;}
	/**
	 * The text is parsed as an int and then widened, so a value beyond the int range throws even
	 * though the field is a long.
	 */
	public void setDateModification(String dateModification) {this.dateModification = Integer.parseInt(dateModification);}
	public void setPosition(int position) {this.position = position;}


	// Récupère les liens: identifiant/motpasse/numcompil/numexo/type/dateModif/exoCompilation.pdf, puis le nom du fichier local
	public List<String> lienTelecharge(String identifiant, String motPasse, int numCompil, int type) {
		List<String> info = new ArrayList<String>();
		// Segments are joined with '/' without escaping; for example, user "u", password "p",
		// compilation 4, exercise 12, type 1 and stamp 345 give
		// "u/p/4/12/1/345/exoCompilation.pdf".
		info.add( identifiant + "/" + motPasse + "/" + numCompil + "/" + getNum() + "/" + type + "/" + getDateModification() + "/exoCompilation.pdf");
		info.add(getNom(type));
		return info;
	}


	// Affecte le résultat de l'identification à une view 'view'
	public void setBackgroundView(View view) {
		// Status 0 is grey, 1 is orange and 2 is green; any other value, including the default -1,
		// leaves the background unchanged.
		switch (getCc_statut()) {
			case 0: view.setBackgroundResource(R.drawable.classeconnecte_exercice_gris);
				break;
			case 1: view.setBackgroundResource(R.drawable.classeconnecte_exercice_orange);
				break;
			case 2: view.setBackgroundResource(R.drawable.classeconnecte_exercice_vert);
				break;
		}
	}
}

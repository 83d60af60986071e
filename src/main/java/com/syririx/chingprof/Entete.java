/*
 * Builds the header area of the main activity. affiche branches on parent.numAffiche.
 * afficheIdentifiant rebuilds the entete_identifiant layout with one of three things: a "no
 * professor" message, the single identifier, or a spinner for choosing among several professors.
 * Choosing a different professor saves its list position to ".profDefaut.txt", reloads profDefaut,
 * sets numAffiche to 1 and redraws. The views used are looked up in the current layout, so inflate
 * or the activity's own layout must already provide them.
 */
package com.syririx.chingprof;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

class Entete {
	
	MyLog mLog;
	MainActivity parent;

	public Entete(MainActivity parent) {
		this.parent = parent;
		mLog = new MyLog("entete", parent);
	}

	public void inflate(LinearLayout parentLin) {
		parent.getLayoutInflater().inflate(R.layout.entete, parentLin);
	}


	public void affiche() {
		mLog.v("_________________ affiche -- numAffiche:" + parent.numAffiche);

		// Mode 3 stops after afficheIp, mode 2 does nothing, and any other value only checks that
		// the header view exists.
		if (parent.numAffiche == 3) {
			// Affichage de validation d'un pdf
			mLog.v("Affichage d'un pdf");
			afficheIp();
			return;
		}
		if (parent.numAffiche == 2)
			return;

		if (parent.findViewById(R.id.entete_identifiant) == null)
			mLog.v("Erreur : XXXXXXXXX");
	}


	public void afficheIdentifiant() {
		mLog.v("_________ affichage entete normal");
		mLog.v("XXXXXXXXXXXXXXXXX A OPTIMISER CETTE PARTIE");
		LinearLayout lin = (LinearLayout) parent.findViewById(R.id.entete_identifiant);
		// Clearing first keeps repeated calls from stacking duplicate views.
		lin.removeAllViews();

		if (parent.profDefaut.isVide()) {
			TextView aucun = new TextView(parent);
			aucun.setText(Html.fromHtml("<b>Aucun professeur enregistré pour le moment</b>"));
			lin.addView(aucun);
			return;
		}

		TextView identifiant = new TextView(parent);
		identifiant.setText(Html.fromHtml("<b>Identifiant : &nbsp;&nbsp;&nbsp;</b>"));
		lin.addView(identifiant);

		if (parent.profDefaut.profListe.size() > 1) {
			// Plusieurs profs : choix par liste déroulante
			if (parent.profDefaut.profListeString.size() == 0) {
				for (int i = 0; i < parent.profDefaut.profListe.size(); i++) {
					parent.profDefaut.profListeString.add(parent.profDefaut.profListe.get(i).getIdentifiant());
				}
			}
			Spinner spinner = new Spinner(parent);
			spinner.setId(R.id.choixClasseSelectId);
			// The right padding is scaled by the activity's density factor.
			spinner.setPadding(0, 0, MainActivity.coefDensite * 50, 0);
			mLog.v("Affiche Choix" + parent.profDefaut.profListe.size());
			MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(parent, R.layout.list_view_row_item, R.id.classe_row, parent.profDefaut.profListeString);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
					mLog.v("Change prof " + parent.profDefaut.getNumero() + " " + parent.profDefaut.profListe.get(position).getNumero());
					// The spinner also reports its initial selection after layout; this check
					// makes that callback do nothing when it picks the current professor.
					if (parent.profDefaut.getNumero() == parent.profDefaut.profListe.get(position).getNumero())
						return;
					// The list position, not the professor number, is stored, and charge uses the
					// same index.
					parent.donnee.ecritFichier(".profDefaut.txt", "" + position);
					parent.profDefaut.charge(position);
					parent.numAffiche = 1;
					parent.pc.affiche();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
			spinner.setAdapter(adapter);
			for (int i = 0; i < parent.profDefaut.profListe.size(); i++) {
				// Matching is by identifier string; if two professors share an identifier, the
				// last one is selected.
				if (parent.profDefaut.getIdentifiant().equals(parent.profDefaut.profListeString.get(i)))
					spinner.setSelection(i);
			}
			lin.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			TextView nom = new TextView(parent);
			nom.setText(Html.fromHtml("<b><tt>" + parent.profDefaut.getIdentifiant() + "</tt></b>"));
			lin.addView(nom);
		}
	}


	public void afficheClasse() {
		LinearLayout lin = (LinearLayout) parent.findViewById(R.id.listeClasse);
		// Clears the class list and adds only the "Classe :" label.
		lin.removeAllViews();
		TextView classe = new TextView(parent);
		classe.setText(Html.fromHtml("<b>Classe : </b>"));
		lin.addView(classe, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}


	public void actualiseBluetooth() {
	}


	public void afficheIp() {
	}
}

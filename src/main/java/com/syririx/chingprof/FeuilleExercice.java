/*
 * Builds two screens inside the MainActivity it is given. The first is a list of a teacher's
 * compilations that can be filtered by class. The second is a detail view of one compilation, with
 * links to its sheet and exercise PDFs. Screens are switched by setting parent.numAffiche plus
 * numCompil or pdfPath and then calling MainActivity.pc.affiche(); files that are not on the
 * device are requested through parent.donnee instead. Both screens read the parent's profDefaut
 * and profCompilation, and this object keeps each screen's scroll position in offsetY and
 * offsetYY. actualiseListePublication expects the layout installed by affichePublication to be
 * current.
 */
package com.syririx.chingprof;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class FeuilleExercice {


	MainActivity parent;
	/**
	 * offsetY holds the list screen's scroll position: it is saved when a title is tapped and
	 * reset to 0 when the class filter changes. offsetYY holds the detail screen's scroll
	 * position: afficheCompilation restores it, and opening a compilation from the list sets it
	 * back to 0.
	 */
	int offsetY=0,offsetYY=0;

	final String TAG="FeuilleExercice";
	public FeuilleExercice(MainActivity parent) {
		this.parent=parent;
	}

	/**
	 * Without teacher credentials it shows a toast and hands control back to screen 0 through
	 * pc.affiche(). With no classes it shows a hint and never renders the list. Otherwise it fills
	 * the class spinner, restores the current class and renders the list.
	 */
	public void affichePublication(){



		Log.v(TAG, "Affiche Liste "+parent.profDefaut.classeActuelle);

		if(parent.profDefaut.isVide()){
			Toast.makeText(parent, "Veuillez saisir les profDefaut.fiants d'un professeur", Toast.LENGTH_LONG).show();
			parent.numAffiche=0;
			MainActivity.pc.affiche();
			return;
		}

		parent.setContentView(R.layout.cadre_feuille_exercice);

		TextView identifiant=(TextView) parent.findViewById(R.id.compilation_liste_identifiant);
		identifiant.setText(Html.fromHtml("<b>profDefaut.fiant : "+parent.profDefaut.getIdentifiant()+"</b>"));
		
		ImageView actualise=(ImageView) parent.findViewById(R.id.feuille_actualise);
		actualise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The remote path is built from the identifier and password, and liste-complet.txt
				// is downloaded into the publication file.
				parent.donnee.download(parent.profDefaut.getIdentifiant()+"/"+parent.profDefaut.motPasse+"/liste-complet.txt",parent.donnee.getFichierPublication());
			}
		});

		final TextView classe_text=(TextView) parent.findViewById(R.id.feuille_classe_text);

		Spinner classe_select=(Spinner) parent.findViewById(R.id.feuille_classe_select);
		
		// Returning here skips the spinner setup and actualiseListePublication, so the hint is the
		// only thing added to the container.
		if(parent.profDefaut.classeListe.size()==0){
			Log.v(TAG, "Aucune classe n'a été définie");
			classe_text.setText("Aucune classe n'a été définie");
			LinearLayout.LayoutParams llpp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			llpp.setMargins((int)(parent.sizeFont*2), (int)(parent.sizeFont*10), (int)(parent.sizeFont*2), 0);
			TextView aucune=new TextView(parent);
			aucune.setText("Actualisez la liste des compilations du professeur");
			aucune.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont);
			aucune.setGravity(Gravity.CENTER);
			LinearLayout feuilleCompilation=(LinearLayout) parent.findViewById(R.id.feuille_compilation);
			feuilleCompilation.addView(aucune, llpp);
			return;
		}
		Log.v(TAG, "aaaaaa "+parent.profDefaut.classeListe.size()+" classe utilisée");
		
		classe_text.setText("Classe: ");

		ArrayList<String> classe=new ArrayList<String>();
		// Inserting "Tout" first shifts every class one position to the right of its index in
		// classeListe.
		classe.add("Tout");
		for(int i=0;i<parent.profDefaut.classeListe.size();i++){
			// Each classeListe entry is a list in which get(1) is the label shown in the spinner.
			classe.add(parent.profDefaut.classeListe.get(i).get(1));
		}
		Log.v(TAG, "liste classe : "+classe.size());

		classe_select=(Spinner) parent.findViewById(R.id.feuille_classe_select);
		classe_select.setId(R.id.choixClasseSelectId);


		classe_select.setPadding(MainActivity.coefDensite*0, 
				MainActivity.coefDensite*0, 
				MainActivity.coefDensite*0, 
				MainActivity.coefDensite*0);
		ArrayAdapter<String> spinnerArrayAdapter=new ArrayAdapter<String>(parent, R.layout.list_view_row_item, R.id.classe_row, classe);
		classe_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int nombre,
					long id) {
				// Comparing with classeActuelle skips a rebuild when the reported position is
				// already current, such as the selection restored just below from classeActuelle
				// itself. offsetY is cleared because the old scroll position belonged to a
				// differently filtered list.
				if(FeuilleExercice.this.parent.profDefaut.classeActuelle!=nombre){
					offsetY=0;
					FeuilleExercice.this.parent.profDefaut.classeActuelle=nombre;
					actualiseListePublication();
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		classe_select.setAdapter(spinnerArrayAdapter);
		Log.v(TAG, "rrrrrrrrr "+parent.profDefaut.classeActuelle);
		// classeActuelle must lie between 0 and classeListe.size(), where 0 is "Tout".
		classe_select.setSelection(parent.profDefaut.classeActuelle);
		classe_select.setGravity(Gravity.CENTER);


		actualiseListePublication();




	}


	/**
	 * Clears the compilation container and refills it with one tappable title per compilation that
	 * passes the class filter. i counts only the titles actually shown, so view ids run 1, 2, ...
	 * in display order regardless of the loop index. A tap opens the detail screen if at least one
	 * exercise file is known locally, and starts a download otherwise.
	 */
	public void actualiseListePublication(){

		LinearLayout feuilleCompilation=(LinearLayout) parent.findViewById(R.id.feuille_compilation);
		feuilleCompilation.removeAllViews();

		int i=1;
		// correspondance is changed only when a class is selected, so with "Tout" (position 0) it
		// stays true and every compilation is shown.
		boolean correspondance=true;
		for(int compilation=0;compilation<parent.profCompilation.liste.size();compilation++){

			if(parent.profDefaut.classeActuelle!=0){
				// Position 0 of the spinner is "Tout", so the selected position minus one indexes
				// classeListe; get(0) is the code that is matched, get(1) is the label that
				// is shown.
				String classe=Pattern.quote(parent.profDefaut.classeListe.get(parent.profDefaut.classeActuelle-1).get(0));
				// The four alternatives accept the code only as a whole element of the
				// '|'-separated class string: alone, first, in the middle or last. Example: code
				// 2A matches "1B|2A|3C" through \|2A\| but not "2AB|3C". Pattern.quote stops
				// characters in the code from acting as regex syntax.
				Pattern p=Pattern.compile("(^"+classe+"$|^"+classe+"\\||\\|"+classe+"\\||\\|"+classe+"$)");
				Matcher m=p.matcher(parent.profCompilation.liste.get(compilation).getClasse());
				if(m.find()){
					correspondance=true;
				}
				else{
					correspondance=false;
				}
			}
			if(!correspondance)
				continue;
			TextView titre=new TextView(parent);
			String titreString=parent.profCompilation.liste.get(compilation).getTitre();
			
			//Si le titre ne commence pas par "Feuille X :" alors on met le numéro de feuille de la compilation
			Pattern p=Pattern.compile("Feuille [0-9]+ : ");
			Matcher m=p.matcher(titreString);
			// find() searches the whole title, not just its start. Example: the title "Vecteurs"
			// with numCompil 4 becomes "Feuille 4 : Vecteurs".
			if(!m.find()){
				titreString="Feuille "+parent.profCompilation.liste.get(compilation).getNumCompil()+" : "+titreString;
			}
			
			String classe=parent.profCompilation.liste.get(compilation).getClasse();
			classe=classe.replace("|", " - ");
			titreString="<b>"+titreString+"</b>\n"+classe;
			
			
			// Line breaks are turned into <br> first so the next replace can indent every
			// following line, here the class line, by two non-breaking spaces. Newlines inside the
			// title itself get the same treatment.
			titreString=titreString.replace("\n", "<br>");
			titreString=titreString.replace("<br>", "<br>&nbsp;&nbsp;");
			
			
			titre.setText(Html.fromHtml(titreString));
			titre.setMinHeight(MainActivity.coefDensite*20);
			titre.setGravity(Gravity.CENTER_VERTICAL);
			titre.setTextColor(parent.getResources().getColor(R.color.couleurTexte));
			titre.setId(i);
			Log.v(TAG, "aaaaaaaaaaaaa "+parent.profCompilation.liste.get(compilation).getNomFichierCompilation(parent.profDefaut,1));

			//On verifie si on a les fichiers de l'exercice
			
			//incomplet correspond a des fichiers correspondant a un exercice de la compilation qui manque 
			boolean incomplet=false;
			//present correspond a la presence d'exercice correspondant a un exercice de la compilation mais pas forc"ment a toutes les feuilles
			boolean present=false;
			// For each exercise, file variants 1 and 2 are looked up by name in
			// parent.fichierRacine. Example: three exercises where only exercise 0's two files
			// exist gives present=true and incomplet=true. An empty exercise list leaves both
			// flags false, so the title takes the error branch.
			List<ExoCompil> exo=parent.profCompilation.liste.get(compilation).getExo();
			//Toute une boucle pour savoir si on a les fichiers
			for(int e=0;e<exo.size();e++){
				for(int numExo=1;numExo<3;numExo++){
					if(!parent.fichierRacine.contains(parent.profCompilation.liste.get(compilation).getNomExercice(e,numExo))){
						incomplet=true;
					}
					else{
						present=true;
					}
				}
			}
			if(present){
				titre.setBackgroundResource(R.drawable.roundcorner_publi);

				final int numL=compilation;
				titre.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v(TAG, "Ouvre compilation - present");
						//On met à jour l'affichage des planches
						ScrollView publicationScroll=(ScrollView) parent.findViewById(R.id.publicationScroll);
						// The list scroll is saved for the return trip, and offsetYY is zeroed so
						// the detail screen opens at its top.
						offsetY=publicationScroll.getScrollY();
						offsetYY=0;
						parent.numCompil=numL;
						parent.numAffiche=2;
						MainActivity.pc.affiche();
					}
				});

				if(incomplet){
					Log.v(TAG, "Ouvre compilation - present - pas complet");
					titre.append("\nTéléchargement incomplet");
				}
			}else{
				titre.setBackgroundResource(R.drawable.roundcorner_publi_erreur);

				final int numL=compilation;
				titre.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v(TAG, "Ouvre compilation - pas present");
						ScrollView publicationScroll=(ScrollView) parent.findViewById(R.id.publicationScroll);
						offsetY=publicationScroll.getScrollY();
						// numCompil is set and fichierCompilationTelecharge cleared before this
						// compilation is queued and the transfer is started.
						parent.numCompil=numL;
						parent.fichierCompilationTelecharge=false;
						parent.donnee.telechargeAjoutCompilation(numL);
						parent.donnee.telechargeFichier(true);



					}
				});

			}




			RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(MainActivity.coefDensite*0, MainActivity.coefDensite*10, MainActivity.coefDensite*3, MainActivity.coefDensite*10);
			// The first title is anchored to R.id.choixClasseId, and each later one to id i-1, the
			// title shown just before it; this is why ids must follow display order.
			if(i==1){
				rlp.leftMargin=MainActivity.coefDensite*3;
				rlp.addRule(RelativeLayout.ALIGN_LEFT,R.id.choixClasseId);
				rlp.addRule(RelativeLayout.BELOW,R.id.choixClasseId);
			}else{
				rlp.addRule(RelativeLayout.ALIGN_LEFT,i-1);
				rlp.addRule(RelativeLayout.BELOW,i-1);
			}
			titre.setPadding(MainActivity.coefDensite*4, 
					MainActivity.coefDensite*2, 
					MainActivity.coefDensite*4, 
					MainActivity.coefDensite*2);
			feuilleCompilation.addView(titre,rlp);
			i++;

		}
	}


	/**
	 * Builds the detail screen for compilation parent.numCompil. It shows the title, the
	 * publication status, three whole-sheet links (ids 11-13), and for each exercise a heading (id
	 * 1000+e) followed by two file links. A link whose file is missing or empty in dossierStockage
	 * is drawn as an error and has no click action, and any such link adds a button to complete
	 * the download. Each view is placed below the one before it through idPrecedent.
	 */
	public void afficheCompilation(){

		//Lorsqu'une publication est cliquee
		Log.v(TAG, "Affiche Liste");
		parent.setContentView(R.layout.cadre_compilation);

		final Compilation c=parent.profCompilation.liste.get(parent.numCompil);

		final ScrollView scrollView=(ScrollView) parent.findViewById(R.id.scrollcompilation);

		// The scroll is posted so it runs after the views added later in this method have been
		// laid out; scrolling right away would find no content to scroll.
		scrollView.post(new Runnable() { 
			public void run() { 
				scrollView.scrollTo(0, offsetYY); 
			} 
		}); 

		final RelativeLayout root=(RelativeLayout) parent.findViewById(R.id.rootcompilation);

		RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		rlp.setMargins(0, MainActivity.coefDensite*3, 0, 0);

		//On met le numero de la compil comme préfixe si il n'y a pas de "Feuille X : " qui débute le titre
		String prefixe="";
		// Unlike the list screen's pattern, this one does not require " : ". So a title such as
		// "Feuille 3 Trucs" gets a prefix in the list but not here.
		Pattern p=Pattern.compile("Feuille [0-9]+");
		Matcher m=p.matcher(c.getTitre());
		if(!m.find()){
			prefixe="Feuille "+c.getNumCompil()+"\n";
		}
		
		
		SpannableString sp = new SpannableString(prefixe+c.getTitre());
		// The span shrinks only the prefix, to 80%. With an empty prefix it covers zero
		// characters.
		sp.setSpan(new RelativeSizeSpan(0.8f), 0, prefixe.length(), 0);
		
		
		
		final TextView titre=new TextView(parent);
		titre.setText(sp);
		titre.setTextSize(24);
		titre.setId(R.id.titreCompilationtId);
		titre.setGravity(Gravity.CENTER_HORIZONTAL);
		titre.setTextColor(parent.getResources().getColor(R.color.couleurTexte));
		titre.setTypeface(null, Typeface.BOLD_ITALIC);
		root.addView(titre,rlp);

		//-----------------------------------------------------

		String text="";
		// -1 marks a compilation that is not published. Other dates are in seconds and are
		// multiplied by 1000L to compare with milliseconds as long values.
		if(c.getDateEnonce()==-1){
			text+="<b>Status: </b>"+"Non-publié";
		}
		else{
			long currentTime=System.currentTimeMillis();
			boolean vide=true;
			String exercices;
			// vide stays true only while both parts are already published, and " / " then joins
			// them; otherwise a <br> separates them. Example: exercises past and corrections
			// pending gives "exercices publiés<br>\tcorrections pas publiées (date)", while both
			// past gives "exercices publiés / corrections publiées".
			if(currentTime<c.getDateEnonce()*1000L){
				vide=false;
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy à HH:mm");
				String dateString = sdf.format(new Date(c.getDateEnonce()*1000L));
				exercices="exercices pas publiés ("+dateString+")<br>";
			}
			else{
				exercices="exercices publiés";
			}

			String corrections;
			if(currentTime<c.getDateCorrection()*1000L){
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy à HH:mm");
				String dateString = sdf.format(new Date(c.getDateCorrection()*1000L));
				corrections=(vide?"<br>":"")+"\tcorrections pas publiées ("+dateString+")";
				vide=false;
			}
			else{
				corrections="corrections publiées";
			}
			text="<b>Status: </b>"+exercices+(vide?" / ":"")+corrections;
		}

		//*** Mettre Status
		TextView status=new TextView(parent);
		status.setTextSize(12);
		status.setId(R.id.statusCompilation);
		status.setGravity(Gravity.LEFT);
		status.setText(Html.fromHtml(text));

		rlp=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		rlp.addRule(RelativeLayout.ALIGN_LEFT, titre.getId());
		rlp.addRule(RelativeLayout.BELOW, titre.getId());

		root.addView(status,rlp);

		//*******************************
		int idPrecedent = 1;
		//Ajoute les feuilles d'exercices

		boolean incomplet=false;
		for(int i=1;i<4;i++){
			TextView feuille=new TextView(parent);
			// Sheets get ids 11, 12 and 13. The same i is passed to getNomFichierCompilation to
			// choose which sheet file is used.
			feuille.setId(i+10);
			String texteFeuille="zzzzzzz";
			switch (i) {
			case 1:
				texteFeuille="Feuille d'exercices";
				break;
			case 2:
				texteFeuille="Feuille de corrections";
				break;
			case 3:
				texteFeuille="Feuille d'exercices/corrections";
				break;
			default:
				break;
			}
			feuille.setText(texteFeuille);
			feuille.setTextColor(parent.getResources().getColor(R.color.couleurTexte));
			rlp=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			rlp.setMargins(MainActivity.coefDensite*0, MainActivity.coefDensite*5, MainActivity.coefDensite*22, MainActivity.coefDensite*5);
			// idPrecedent == 1 means no sheet has been placed yet, so the first goes below the
			// status line; afterwards idPrecedent holds the previous view's id.
			if(idPrecedent==1){
				// The first sheet is indented 3 units from the status line. Later sheets align
				// their left edge with the sheet before them, so they keep the same indent with a
				// zero margin.
				rlp.leftMargin=MainActivity.coefDensite*3;
				rlp.addRule(RelativeLayout.ALIGN_LEFT, status.getId());
				rlp.addRule(RelativeLayout.BELOW, status.getId());
			}
			else{
				rlp.addRule(RelativeLayout.ALIGN_LEFT,idPrecedent);
				rlp.addRule(RelativeLayout.BELOW, idPrecedent);
			}
			feuille.setBackgroundResource(R.drawable.roundcorner_publi);
			
			final String tempPdfPath=parent.profCompilation.liste.get(parent.numCompil).getNomFichierCompilation(parent.profDefaut, i);
						
			//Si le fichier n'a pas été trouvé, il est incomplet.
			File file=new File(parent.dossierStockage,tempPdfPath);
			// A zero-length file counts as missing. No listener is attached, so tapping the error
			// link does nothing.
			if(!file.exists() || file.length()==0){
				incomplet=true;
				feuille.setBackgroundResource(R.drawable.roundcorner_publi_erreur);
			}
			else{
			feuille.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.pdfPath=tempPdfPath;
					parent.numAffiche=3;
					// The detail scroll is saved so the posted scroll can restore it when this
					// screen is rebuilt.
					offsetYY=scrollView.getScrollY();
					MainActivity.pc.affiche();
					
					Log.v(TAG, "fichier "+tempPdfPath);
				}
			});
			}
			idPrecedent = feuille.getId();

			feuille.setPadding(MainActivity.coefDensite*4, 
					MainActivity.coefDensite*5, 
					MainActivity.coefDensite*4, 
					MainActivity.coefDensite*5);


			root.addView(feuille,rlp);

		}
		// Mise en place unitaire de chaque exercice

		List<ExoCompil> exo=parent.profCompilation.liste.get(parent.numCompil).getExo();
		for(int e=0;e<exo.size();e++){
			TextView exercice=new TextView(parent);
			exercice.setText("Exercice "+(e+1)+" F."+parent.profCompilation.liste.get(parent.numCompil).getNumCompil()+
					" - ("+exo.get(e).getNum()+")");
			exercice.setTextSize(18);
			exercice.setId(e+1000);
			exercice.setGravity(Gravity.CENTER_HORIZONTAL);
			exercice.setTextColor(parent.getResources().getColor(R.color.couleurTexte));
			exercice.setTypeface(null, Typeface.BOLD_ITALIC);
			rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// For e=0 this places the heading below the last sheet; for later exercises, below the
			// previous exercise's second link.
			rlp.addRule(RelativeLayout.BELOW,idPrecedent);

			rlp.setMargins(MainActivity.coefDensite*0, MainActivity.coefDensite*15, MainActivity.coefDensite*0, MainActivity.coefDensite*0);
			root.addView(exercice,rlp);
			idPrecedent=exercice.getId();

			for(int numExo=1;numExo<3;numExo++){
				RelativeLayout.LayoutParams rlpp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				TextView mapEnonce=new TextView(parent);
				mapEnonce.setTextColor(parent.getResources().getColor(R.color.couleurTexte));
				// Link ids are (e*4)+20+numExo. Example: e=0 gives 21 and 22, and e=1 gives 25 and
				// 26, which stays clear of the sheet ids 11-13.
				mapEnonce.setId((e*4)+20+numExo);
				String texte="zzzzzzz";
				switch (numExo) {
				case 1:
					texte="Enoncé";
					break;
				case 2:
					texte="Enoncé/correction";
					break;
				default:
					break;
				}
				mapEnonce.setText(texte);
				
				rlpp.addRule(RelativeLayout.ALIGN_LEFT, idPrecedent);
				rlpp.addRule(RelativeLayout.BELOW,idPrecedent);

				// The first link is indented 3 units from its heading. The second aligns with the
				// first, so a zero margin keeps the same indent.
				if(numExo==1){
					rlpp.setMargins(MainActivity.coefDensite*3, MainActivity.coefDensite*5, MainActivity.coefDensite*22, MainActivity.coefDensite*5);
				}
				else{
					rlpp.setMargins(MainActivity.coefDensite*0, MainActivity.coefDensite*5, MainActivity.coefDensite*22, MainActivity.coefDensite*5);
				}
				Log.v(TAG, "xxxxxxx  "+parent.profCompilation.liste.size());
				
				// numExo 1 and 2 pick the same two file variants that the list screen looked up in
				// fichierRacine.
				final String pdfPath=c.getNomExercice(e,numExo);
				//Si le fichier n'a pas été trouvé, il est incomplet.
				
				File file=new File(parent.dossierStockage,pdfPath);
				if(!file.exists() || file.length()==0){
					incomplet=true;
					mapEnonce.setBackgroundResource(R.drawable.roundcorner_publi_erreur);
				}
				else{

					mapEnonce.setBackgroundResource(R.drawable.roundcorner_publi);
					mapEnonce.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							parent.pdfPath=pdfPath;
							parent.numAffiche=3;
							offsetYY=scrollView.getScrollY();
							MainActivity.pc.affiche();

						}
					});
				}

				mapEnonce.setPadding(MainActivity.coefDensite*4, 
						MainActivity.coefDensite*5, 
						MainActivity.coefDensite*4, 
						MainActivity.coefDensite*5);
				root.addView(mapEnonce, rlpp);
				idPrecedent=mapEnonce.getId();
			}



		}
		// The button, with id compilationIncompleteId, is pinned to the top, and the title's
		// existing layout params get a rule placing it below it.
		if(incomplet){

			Button complete=new Button(parent);
			complete.setId(R.id.compilationIncompleteId);
			complete.setText("Compléter le téléchargement");
			rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			complete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.v(TAG,"Compléter le téléchargement");
					// This uses the same queue-then-start sequence as tapping an error title in
					// the list.
					parent.donnee.telechargeAjoutCompilation(parent.numCompil);
					parent.donnee.telechargeFichier(true);
				}
			});
			root.addView(complete,rlp);
			// This is the params object the title was added with. Adding the rule before the first
			// layout pass moves the title, and everything chained below it, under the button.
			rlp=(RelativeLayout.LayoutParams) titre.getLayoutParams();
			rlp.addRule(RelativeLayout.BELOW, R.id.compilationIncompleteId);
			
		}


	}

}

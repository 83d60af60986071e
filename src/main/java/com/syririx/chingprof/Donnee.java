/*
 * Sets up and manages the app's storage folder, reads and writes text files in it, and queues
 * compilation downloads. The constructor chooses parent.dossierStockage: a "chingprof" folder at
 * the external storage root when write permission is granted and the card is mounted, otherwise an
 * app-private folder. It also creates a "chingprof/externe" folder on external storage. Downloads
 * run as a chain: telechargeTout fills parent.profDefaut.telechargeListe with [url, local name]
 * pairs through telechargeAjoutCompilation. telechargeFichier then walks that list using
 * parent.numTelechargeActuel as a cursor. State lives on the MainActivity passed in, so the
 * constructor must run before any method that uses dossierStockage.
 */
package com.syririx.chingprof;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// *********************************************************
// Gestion des données : delete/ write/ read/ ...
// *********************************************************
public class Donnee {

	/**
	 * Request code sent with the storage permission request; the user's answer reaches the
	 * activity's permission callback tagged with this value.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 200;
	private static final int REQUEST_WRITE_SETTINGS = 3;


	/**
	 * Read and write storage permissions, asked for together by askPermissionWrite.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	
	MyLog mLog;
	final String TAG = "Donnee";
	MainActivity parent;
	public Runnable handlerNbrConnecte = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

	public Donnee(MainActivity parent) {
		mLog = new MyLog(TAG, null);
		mLog.v("____________ parentDonnee - constructeur");
		this.parent = parent;

		// Collects folder-creation failures so that one toast is shown at the end rather than one
		// per failure.
		boolean erreur = false;

		// Vérification si on a la CarteSD
		if (checkPermissionWrite(parent)){
			// Without write permission neither branch runs, and dossierStockage keeps whatever
			// value the activity already held, possibly null, which triggers the toast below.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				mLog.v("CarteSD inaccessible");
				parent.dossierStockage = new File(Environment.getExternalStorageDirectory(),"chingprof");
			} else {
				parent.dossierStockage = parent.getDir(parent.appName, Context.MODE_PRIVATE);
				mLog.v("CarteSD accessible");
			}
		}
		// A null folder is reported here, and the creation steps below skip it.
		if (parent.dossierStockage==null) {
			Toast.makeText(parent, "Erreur lors de la création des dossiers - Accès SDCard ?", Toast.LENGTH_SHORT).show();
		}
		if (parent.dossierStockage != null)
			mLog.v("Dossier stockage: " + parent.dossierStockage.getAbsolutePath());

		// Vérification si dossierStockage était déjà créé
		if (parent.dossierStockage != null && !parent.dossierStockage.exists()) {
			mLog.v("aaaaaaaaaaa1");
			// mkdir creates only the last path level, so a missing parent folder makes this fail
			// and sets the error flag.
			if (!parent.dossierStockage.mkdir()) {
				mLog.v("bbbbbbbbbb2");
				erreur = true;
			}
		}

		// Always built under the external storage root, whichever folder was chosen above; mkdirs
		// also creates "chingprof" if it is missing.
		parent.dossierStockageExterne = new File(Environment.getExternalStorageDirectory() + "/chingprof/externe");
		if (parent.dossierStockageExterne.exists()) {
			// A plain file at this path counts as an error, since no folder can be created over
			// it.
			if (!parent.dossierStockageExterne.isDirectory())
				erreur = true;
		} else {
			mLog.v("Dossier stockage externe: creation: " + parent.dossierStockageExterne.getAbsolutePath());
			if (!parent.dossierStockageExterne.mkdirs()) {
				erreur = true;
				mLog.v("Dossier stockage externe: erreur creation");
			}
		}

		if (erreur) {
			Toast.makeText(parent, "Erreur lors de la création des dossiers", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only reports the current grant state of WRITE_EXTERNAL_STORAGE; it never prompts the user.
	 */
	public boolean checkPermissionWrite(Activity parent){
		boolean permission = (ActivityCompat.checkSelfPermission(parent,Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED);
		mLog.v("JJJJJJJJJJJJJJJJJJJJJJJJJJJ " + permission);
		return permission;
	}
	/**
	 * The request is asynchronous: the answer arrives later in the activity with code 200, so
	 * permission is not yet known when this returns.
	 */
	public static void askPermissionWrite(Activity parent){
		ActivityCompat.requestPermissions(parent, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
	}




	
	// Donne le nom du fichier où on enregistre les différentes publications
	public String getFichierPublication() {
		// The leading dot and the professor number give one file per professor; for example,
		// number 12 gives ".fichierPublication-12.txt".
		return ".fichierPublication-" + parent.profDefaut.getNumero() + ".txt";
	}
	
	// Crée la liste des fichiers actuellement à la racine, et les place dans la liste parent.fichierRacine
	public void fichierRacineActu() {
		// Replaces parent.fichierRacine with a new list on each call. dossierStockage must be an
		// existing folder, because the result of listFiles is iterated directly.
		mLog.v("__________ fichierListeActu");
		parent.fichierRacine = new ArrayList<String>();
		List<String> result = new ArrayList<String>();
		for (File f : parent.dossierStockage.listFiles()) {
			mLog.v("aaaaaaaa " + f.getName());
			if (f.getName().equals("externe"))
				continue;
			// Dot-files are always kept, and other names only if the compilation list recognises
			// them; for example, ".liste.txt" is kept and an unknown "notes.pdf" is skipped.
			if (f.getName().charAt(0) != '.' && !parent.profCompilation.chercheFichierCompilation(f.getName()))
				continue;
			parent.fichierRacine.add(f.getName());
		}
	}
	
	// Efface tous les fichiers, sauf la liste et la liste des profs
	public void effaceFichierTout() {
		// Deletes every entry directly in the storage folder except ".liste.txt" and ".profs.txt".
		// A non-empty subfolder is not removed, because File.delete only removes empty folders.
		mLog.d("___ effaceFichierTout");
		for (File f : parent.dossierStockage.listFiles()) {
			if (f.getName().equals(".liste.txt"))
				continue;
			if (!(f.getName().equals(".profs.txt"))) {
				f.delete();
			}
		}
		parent.pc.affiche();
	}

	// Prépare la liste des fichiers à télécharger
	public boolean telechargeTout() {
		mLog.v("____________________ TelechargeTout");

		// The cursor and the list are reset so that a new call starts again from the first entry
		// rather than continuing an earlier pass.
		parent.numTelechargeActuel = 0;
		parent.profDefaut.telechargeListe = new ArrayList<List<String> >();

		// Each compilation adds 3 entries plus 2 per exercise; for example, compilations with 4
		// and 1 exercises give (3+8)+(3+2) = 16 entries.
		for (int i=0; i < parent.profCompilation.liste.size(); i++) {
			telechargeAjoutCompilation(i);
		}

		// The result of the chain is ignored, so telechargeTout always returns true.
		telechargeFichier(true);
		return true;
	}

	// Note une compilation à télécharger sur le disque
	public boolean telechargeAjoutCompilation(int numCompil) {
		mLog.v("____________________ telechargeAjoutCompilation " + numCompil);

		int numCompilation = parent.profCompilation.liste.get(numCompil).getNumCompil();
		// Types 1 to 3 each give one entry for the compilation itself.
		for (int type=1; type<4 ; type++) {
			List<String> info = parent.profCompilation.liste.get(numCompil).lienTelecharge(parent.profDefaut, type);
			parent.profDefaut.telechargeListe.add(info);
		}

		List <ExoCompil> exo = parent.profCompilation.liste.get(numCompil).getExo();
		for (int i=0; i<exo.size() ; i++) {
			// Each exercise gives two entries, for types 1 and 2.
			for (int type = 1; type < 3; type++) {
				// Each info list is [url part, local file name], which telechargeFichier reads as
				// get(0) and get(1).
				List<String> info = parent.profCompilation.liste.get(numCompil).getExo(i).lienTelecharge(parent.profDefaut.getIdentifiant(), parent.profDefaut.getMotPasse(), parent.profCompilation.liste.get(numCompil).getNumCompil(), type);
				parent.profDefaut.telechargeListe.add(info);
			}
		}
		return true;
	}


	// Télécharge un fichier à partir du listing de parent.profDefaut.telechargeListe
	public boolean telechargeFichier(boolean premierAppel) {
		mLog.v("___________________ telechargeFichier " + parent.numTelechargeActuel + " " + parent.profDefaut.telechargeListe.size());
		// When the cursor passes the end, the root file list is refreshed and false tells the
		// caller that nothing is left.
		if (parent.numTelechargeActuel >= parent.profDefaut.telechargeListe.size()) {
			mLog.v("telechargeFichier stop");
			fichierRacineActu();
			return false;
		}
		// Le fichier n'existe pas encore ou il est vide: on le télécharge
		File f = new File(parent.dossierStockage,parent.profDefaut.telechargeListe.get(parent.numTelechargeActuel).get(1));
		// An existing non-empty file counts as done, and recursion moves to the next index. One
		// call can therefore skip several cached files before it starts a download or reaches the
		// end.
		if (f.exists() && f.length() != 0) {
			parent.numTelechargeActuel ++;
			telechargeFichier(false);
		} else {
			mLog.v("Téléchargement compilation : " + f.getAbsolutePath());
			// Set when a download starts; nothing in this class clears it.
			parent.fichierCompilationTelecharge = true;
			// DownloadProf runs the transfer in the background, so the cursor moves on at once and
			// this call returns without waiting. The next entry is handled only on a later call.
			download(parent.profDefaut.telechargeListe.get(parent.numTelechargeActuel).get(0), parent.profDefaut.telechargeListe.get(parent.numTelechargeActuel).get(1));
			parent.numTelechargeActuel  ++;
		}
		return true;
	}

	// Télécharge l'url  'url' vers le fichier 'fichier' du dossier de stockage
	public void download(String url, String fichier) {
		// The constructor does all the work, showing the dialog and starting the task, so the
		// instance is not kept.
		new DownloadProf(parent,url, fichier);
	}
	
	// Ecrit le contenu de liste en ajoutant un \n à chaque chaine, et le place dans 'nomFichier'
	public boolean ecritFichier(String nomFichier, ArrayList<String> liste) {
		// join puts "\n" between items, not after the last one; ["a","b"] becomes "a\nb", and an
		// empty list writes an empty file.
		return ecritFichier(nomFichier,TextUtils.join("\n", liste));
	}

	// Ecrit le contenu 'contenu' dans le fichier 'nomFichier'
	public boolean ecritFichier(String nomFichier, String contenu) {
		mLog.v("__________ ecritFichier " + nomFichier + " " +  contenu);
		File fich = new File(parent.dossierStockage,nomFichier);
		try {
			fich.createNewFile();
			// Opened without append mode, so any earlier content is replaced rather than extended.
			FileOutputStream fOut = new FileOutputStream(fich);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
			myOutWriter.append(contenu);
			// Closing the writer flushes its buffered characters into fOut before fOut itself is
			// closed.
			myOutWriter.close();

			fOut.flush();
			fOut.close();

			return true;
		}catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
			return false;
		}
	}

	// Lis le fichier 'nomFichier' et le retoure sous forme de liste
	public ArrayList<String> litFichier(String nomFichier) {
		File f = new File(parent.dossierStockage,nomFichier);
		return litFichier(f);
	}

	// Lis le fichier 'f' et le retoure sous forme de liste
	public ArrayList<String> litFichier(File f) {
		mLog.v("__________ litFichier");
		ArrayList<String> lignes = new ArrayList<String>();
		// A missing file returns an empty list, the same result as an empty file.
		if (f.exists()) {
			try {
				InputStream inputStream = new FileInputStream(f.getAbsolutePath());
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				String receiveString = "";
				// readLine drops line terminators, so text written by ecritFichier(liste) reads
				// back as the same strings, as long as none of them contained a newline.
				while ( (receiveString = bufferedReader.readLine()) != null) {
					lignes.add(receiveString);
				}
				bufferedReader.close();
			} catch (IOException e) {
				mLog.v("Erreur sur le lecture du fichier: " + f.getAbsolutePath());
			}
		}
		mLog.v("litFichier: "+ f.getAbsolutePath() + " " + lignes.size());
		return lignes;
	}

	// Recherche l'adresse IPv4 de l'appareil (hors boucle locale)
	public void actualiseIp() {
		// Cleared first, so an empty string means that no matching address was found.
		parent.ip = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String myIp = inetAddress.getHostAddress();
						// Verification si le pattern est de la bonne forme
						Pattern pattern = Pattern.compile("^([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)$");
						// Only accepts four dot-separated numbers, so IPv6 addresses, which
						// contain colons, are rejected. When several addresses match, the last one
						// enumerated wins, because each match overwrites parent.ip.
						Matcher matcher = pattern.matcher(myIp);
						if (matcher.find()) {
							parent.ip = myIp;
						}
					}
				}
			}
		} catch (SocketException ex) {
			// After a socket error, parent.ip keeps the last address found before it, or stays
			// empty.
			Log.e("Error occurred  ", ex.toString());
		}
	}

	public void actualiseIppp() {
	}

	// Recherche le nom du document à partir du nom envoyé par le client dans l'url
	// transfo en: e<num>-<type>-<dateModification>.pdf
	public String clDemandeExoNom(String mDoc) {
		mLog.v("________clDemandeFichierNom - "+mDoc);

		String nom = "";
		// ne traite que le format n-numCompil-numExo-type
		Pattern pattern = Pattern.compile("^([0-9]+)-([0-9]+)-([0-9]+)-([0-9]+)");
		// The first group is ignored, and the pattern is anchored only at the start, so text after
		// the four numbers is allowed. For "5-2-0-1" with exercise num 37 and stamp 123, the
		// result is "e37-1-123.pdf". Input that does not match returns "".
		Matcher matcher = pattern.matcher(mDoc);
		if (matcher.find()) {
			// The parsed values are used as positions in profCompilation.liste and in that
			// compilation's exercise list, not as compilation numbers. A group too large for an
			// int makes parseInt throw.
			int numCompil = Integer.parseInt(matcher.group(2));
			int numExo = Integer.parseInt(matcher.group(3));
			int type = Integer.parseInt(matcher.group(4));

			ExoCompil exo = parent.profCompilation.liste.get(numCompil).getExo(numExo);

			// Same format as ExoCompil.getNom(type).
			nom = "e" + exo.getNum() + "-" + type + "-" + exo.getDateModification() + ".pdf";
		}
		mLog.v("nom: "+nom);
		return nom;
	}

	// Charge dans parent.profDefaut.clFichierExterne la liste des fichiers externes du profDefaut,
	// chaque élément sous la forme : nomFichier, code html du lien (ouverture et effacement), "0"
	public void clChargeFichierExterne() {
		mLog.v("________________ clChargeFichierExterne");
		// On the early returns below, clFichierExterne keeps its previous value and is not
		// cleared.
		List<List<String>> liste = new ArrayList<List<String>>();

		// Ecriture du dossier externe
		if (parent.profDefaut.isVide()) {
			mLog.v("Aucun prof par défaut");
			return;
		}

		// This test checks the "externe" entry of dossierStockage, while the loop lists
		// dossierStockageExterne. The two paths are the same only when dossierStockage is the
		// chingprof folder on the card.
		File fichier = new File(parent.dossierStockage,"externe");

		if (!fichier.exists()) {
			mLog.v("Aucun fichier externe");
			return;
		}

		for (File f : parent.dossierStockageExterne.listFiles()) {
			mLog.v("yyyyyyyyyyyyyyyyyyyy " + f.getName());
			// ne traite que le format numProf-nomFichier
			Pattern pattern = Pattern.compile("^(" + Pattern.quote(String.valueOf(parent.profDefaut.getNumero())) + ")-(.*)$");
			Matcher matcher = pattern.matcher(f.getName());
			if (!matcher.find()) {
				continue;
			}
			List <String> nouveau = new ArrayList<String>();
			nouveau.add(matcher.group(2));
			// The link target and the displayed text are both HTML-escaped, so names containing <,
			// & or quotes cannot break the generated markup.
			String nomHtml = TextUtils.htmlEncode(f.getName());
			String nomAfficheHtml = TextUtils.htmlEncode(matcher.group(2));
			nouveau.add("<li> <a href=\"externe-ouvre/"+nomHtml+"\" target=\"externe\">"+nomAfficheHtml+"</a> <a href=\"externe-efface/"+nomHtml+"\" style=\"margin-left:30px\" onclick=\"if(window.confirm('Souhaitez-vous effacer ce fichier?')) return true; return false;\"><img src=\"/corbeille1.png\" width=\"30\" style=\"display:inline-block;vertical-align:-11px\"></a> ");
			// The third element is always "0".
			nouveau.add("0");
			liste.add(nouveau);
		}

		parent.profDefaut.clFichierExterne = liste;
	}

}

/*
 * Fetches one file from the server address held by MainActivity into its storage folder on a
 * background thread, then passes the outcome back to the activity on the UI thread. doInBackground
 * chooses a plain HTTP path or an HTTPS path from parent.httpConnexion. Both paths check the
 * status code and, for .pdf and .txt targets, the content type, then stream the body to disk while
 * publishing percent progress. onPostExecute closes the DownloadProf's progress dialog. It then
 * either matches the file name against a fixed sequence of patterns to call the matching activity
 * handler, or hands the error string to gestionErreur, which turns it into a dialog message.
 */
package com.syririx.chingprof;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Downloads parent.syririxUrl + "/" + url into the file fichier under parent.dossierStockage.
 * The task result is null on success, otherwise an error string that onPostExecute hands to
 * gestionErreur.
 */
class DownloadTask extends AsyncTask<String, Integer, String> {
    private PowerManager.WakeLock mWakeLock;
    /**
     * Owning activity: supplies the server base URL, the storage folder and the protocol choice,
     * and provides the handlers called on completion.
     */
    MainActivity parent;
    /**
     * Only its mProgressDialog is used here, and each use is guarded against null.
     */
    DownloadProf download;
    /**
     * url is the relative path appended to the base URL after a slash and also selects the
     * completion handler; fichier is the file name written under the storage folder.
     */
    String url,fichier;
    MyLog mLog;

    public DownloadTask(MainActivity parent,DownloadProf download,String url,String fichier){
        this.parent=parent;
        this.download=download;
        this.url=url;
        this.fichier=fichier;
        mLog=new MyLog("DownloadTask",null);
    }

    /**
     * Runs off the UI thread. The execute arguments are only forwarded; both paths build the
     * address from parent.syririxUrl and url, and the task result is whatever the chosen path
     * returns.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        mLog.v("_____ doInBackgroundConnexion : "+this.parent.syririxUrl+"/"+this.url);
        if(parent.httpConnexion)
            return doInBackground_http(sUrl);
        else
            return doInBackground_https(sUrl);
    }

    /**
     * Result rules: null after the whole body is written; the status code as a string for any
     * non-200 reply (a 404 yields "404"); a code constant for a wrong content type; or a French
     * message for cancellation and exceptions.
     */
    protected String doInBackground_http(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        int fileLength;
        File outputFile;
        byte data[];
        long total;
        Pattern p;Matcher m;

        try {
            URL syririx =new URL(this.parent.syririxUrl+"/"+url) ;
            connection = (HttpURLConnection) syririx.openConnection();
            // Bounds only the connect phase, at 10000 ms; no read timeout is set here.
            connection.setConnectTimeout(10000);
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            mLog.v("Response code : "+connection.getResponseCode());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return connection.getResponseCode()+"";

            p= Pattern.compile("\\.pdf$");
            m = p.matcher(this.url);
            // find on an end-anchored pattern is a suffix test, so this check applies only when
            // the path ends in .pdf. A null content type throws here and is reported by the
            // generic catch as "Erreur connexion".
            if ( m.find()  && ! connection.getContentType().equalsIgnoreCase("application/pdf"))
                return ERREUR_PDF_FICHIER;

            p= Pattern.compile("\\.txt$");
            m = p.matcher(this.url);
            // Only a substring test is used for .txt, so "text/plain; charset=utf-8" passes.
            if ( m.find()  && connection.getContentType().indexOf("text/plain")==-1)
                return ERREUR_TXT_FICHIER;


            // this will be useful to display download percentage
            // might be -1: server did not report the length
            fileLength = connection.getContentLength();

            // download the file
            mLog.v("Données enregistrée dans "+fichier);
            outputFile=new File(this.parent.dossierStockage,this.fichier);
            // An earlier copy is removed before writing. From here on, a failure or a cancellation
            // leaves a partial or empty file in its place.
            if(outputFile.exists()) outputFile.delete();
            input = connection.getInputStream();
            output = new FileOutputStream(outputFile);
            data = new byte[4096];
            total = 0;
            int count;
            // Reads up to 4096 bytes per pass until end of stream; cancel() is only noticed
            // between reads.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return "Erreur interrompu";
                }
                // total is a long, so total * 100 cannot overflow for large files. For example,
                // 2048 of 8192 bytes publishes 25; when fileLength is -1, nothing is published.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            mLog.v("Total du telechargement "+total);


        } catch (ProtocolException ex) {
            ex.printStackTrace();
            return "Erreur connexion";
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return "Erreur ecriture";
        }catch (Exception e) {
            e.printStackTrace();
            return "Erreur connexion";
        } finally {
            // Runs on every exit. An IOException while closing returns "Erreur connexion", which
            // replaces any result the try block already returned, including null.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                return "Erreur connexion";
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * Builds a TLS context whose trust store holds the single X.509 certificate read from the app
     * asset, so the HTTPS path accepts only server chains that verify against it instead of the
     * system CAs. Any failure to read or parse the certificate throws, and doInBackground_https
     * reports that as "Erreur connexion".
     */
    private SSLContext trustCert() throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException, KeyManagementException {

        AssetManager assetManager = this.parent.getAssets();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Log.v("eee","xxxxxxxxx");
        Certificate ca = cf.generateCertificate(assetManager.open("syririx.fr"));
        Log.v("eee","yyyyyyyyyy");
        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty in-memory store before the one entry is added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        TrustManager[] trustManagers = tmf.getTrustManagers();

        // No key managers are passed, so no client certificate is offered.
        sslContext.init(null, trustManagers, new SecureRandom());
        return sslContext;
    }

/**
 * Same flow and result rules as doInBackground_http, plus an optional bearer header and the pinned
 * trust context. Here the content-type errors are returned as French messages rather than as the
 * code constants.
 */
protected String doInBackground_https( String... sUrl) {
    InputStream input = null;
    OutputStream output = null;
    HttpsURLConnection connection = null;
    int fileLength;
    File outputFile;
    byte data[];
    long total;
    Pattern p;Matcher m;

    try {
        URL syririx =new URL(this.parent.syririxUrl+"/"+url) ;

        connection = (HttpsURLConnection) syririx.openConnection();

        connection.setConnectTimeout(10000);
        // This default factory is replaced by the one from trustCert before connect, so only the
        // latter takes effect.
        connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        // the certificate is checked against the host name of the requested URL
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        // A bearer is a setting of the device (key "jetonApi"), never built in; without one none is sent.
        String jeton = PreferenceManager.getDefaultSharedPreferences(this.parent).getString("jetonApi", null);
        if (jeton != null)
            connection.setRequestProperty("Authorization", "Bearer " + jeton);
        // Must be set before connect; trustCert reads and parses the asset on every download.
        connection.setSSLSocketFactory(trustCert().getSocketFactory());
        connection.connect();

        // expect HTTP 200 OK, so we don't mistakenly save error report
        // instead of the file
        mLog.v("Response code : "+connection.getResponseCode());
        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK)
            return connection.getResponseCode()+"";

        p= Pattern.compile("\\.pdf$");
        m = p.matcher(this.url);
        if ( m.find()  && ! connection.getContentType().equalsIgnoreCase("application/pdf"))
            return "Erreur pdf incorrect";

        p= Pattern.compile("\\.txt$");
        m = p.matcher(this.url);
        if ( m.find()  && connection.getContentType().indexOf("text/plain")==-1)
            return "Erreur txt incorrect";

        // this will be useful to display download percentage
        // might be -1: server did not report the length
        fileLength = connection.getContentLength();

        // download the file
        mLog.v("Données enregistrée dans "+fichier);
        outputFile=new File(this.parent.dossierStockage,this.fichier);
        if(outputFile.exists()) outputFile.delete();
        input = connection.getInputStream();
        output = new FileOutputStream(outputFile);
        data = new byte[4096];
        total = 0;
        int count;
        while ((count = input.read(data)) != -1) {
            // allow canceling
            if (isCancelled()) {
                input.close();
                return "Erreur interrompu";
            }
            total += count;
            // publishing the progress....
            if (fileLength > 0) // only if total length is known
                publishProgress((int) (total * 100 / fileLength));
            output.write(data, 0, count);
        }
        mLog.v("Total du telechargement "+total);

    } catch (ProtocolException ex) {
        ex.printStackTrace();
        return "Erreur connexion";
    } catch (FileNotFoundException ex) {
        ex.printStackTrace();
        return "Erreur ecriture";
    }catch (Exception e) {
        e.printStackTrace();
        return "Erreur connexion";
    } finally {
        try {
            if (output != null)
                output.close();
            if (input != null)
                input.close();
        } catch (IOException ignored) {
            return "Erreur connexion";
        }
        if (connection != null)
            connection.disconnect();
    }
    return null;
}
    /**
     * Runs on the UI thread before doInBackground; the dialog is shown only if the DownloadProf
     * created one.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(download.mProgressDialog!=null)
            download.mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        if(download.mProgressDialog!=null) {
            download.mProgressDialog.setIndeterminate(false);
            download.mProgressDialog.setMax(100);
            download.mProgressDialog.setProgress(progress[0]);
        }
    }

    /**
     * Runs on the UI thread with the doInBackground result. On success, url is tested against the
     * patterns in order and only the first match acts, so a name fitting several patterns goes to
     * the earliest. Unescaped dots in the patterns match any character, and find allows any prefix
     * before "chingprof-".
     */
    @Override
    protected void onPostExecute(String result) {
        mLog.v("onPostExecute result : "+result+" "+url);
        if(download.mProgressDialog!=null)
            download.mProgressDialog.dismiss();
        if (result != null)
            gestionErreur(result);
        else {
            Pattern r; Matcher m;
            // For example, "chingprof-abc-compilation-liste.txt" reloads the compilation list,
            // resets parent.numAffiche to 1 and redisplays.
            r= Pattern.compile("chingprof-(.*)-compilation-liste.txt$");
            m = r.matcher(url);
            mLog.v("kkkkkkkkkkkk "+url);
            if (m.find( )) {
                mLog.v("compilation-liste");
                parent.profCompilation.fichierCharge();
                parent.numAffiche=1;
                parent.pc.affiche();
            }
            else {
                // Matches compiled PDFs named with five numeric fields after "compil".
                r= Pattern.compile("chingprof-(.*)-(.*)-compil-[0-9]+-[0-9]+-[0-9]+-[0-9]+-[0-9]+.pdf$");
                m = r.matcher(url);
                mLog.v("compil.pdf " + url);
                if (m.find()) {
                    mLog.v("compil pdf");
                    parent.profCompilation.compilCheckFichier_download();
                } else {
                    // Example: "chingprof-a-b-12-3-exoPublie.txt" gives group(3)="12" and
                    // group(4)="3", which are passed to exoPublieActu.
                    r= Pattern.compile("chingprof-(.*)-(.*)-([0-9]+)-([0-9]+)-exoPublie.txt$");
                    m = r.matcher(url);
                    if (m.find()) {
                        mLog.v("exoPubli txt");
                        parent.compilAff.exoPublieActu(m.group(3),m.group(4));
                    } else {
                        r = Pattern.compile("chingprof-(.*)-([0-9]+)-compil-liste-exo.txt$");
                        m = r.matcher(url);
                        if (m.find()) {
                            mLog.v("exoPubli txt");
                            parent.compilAff.internetListeExo();
                            parent.pc.affiche();
                        } else {
                            r = Pattern.compile("chingprof-(.*)-(.*)-qrcode.txt$");
                            m = r.matcher(url);
                            if (m.find()) {
                                mLog.v("qrcode txt");
                                parent.qrcode.chargeQrCode();
                            }
                            else {
                                // Plain substring tests apply from here on. Case matters, so
                                // "exoCompilation.pdf" does not contain "compilation.pdf" and
                                // reaches the next test, which calls the same handler.
                                if(url.indexOf("compilation.pdf")!=-1) {
                                    parent.donnee.telechargeFichier(false);
                                }
                                else
                                if(url.indexOf("exoCompilation.pdf")!=-1) {
                                    parent.donnee.telechargeFichier(false);
                                }
                                else if (url.indexOf("qcm") != -1) {
                                    // Any remaining name containing "qcm" anywhere goes to
                                    // qcmMaster.verifFichier.
                                    this.parent.qcmMaster.verifFichier();
                                }
                                else if(url.indexOf("identification.txt")!=-1) {
                                        mLog.v("identification.txt - Ajout d'un professeur");
                                        // profListeAjoute reports whether the professor was added;
                                        // the list screen is refreshed in both cases.
                                        if(this.parent.profDefaut.profListeAjoute()) {
                                            Toast.makeText(this.parent, "Le professeur a été ajouté",Toast.LENGTH_LONG).show();
                                            this.parent.pc.affiche();
                                        }
                                        else
                                            Toast.makeText(this.parent, "Impossibilité d'ajouter le professeur",Toast.LENGTH_LONG).show();

                                        this.parent.parametre.afficheAccueil_listeProfesseur();
                                }
                                else {
                                    // list files need no specific action
                                    if(url.indexOf("liste-complet.txt")!=-1)
                                        ;
                                    else
                                    if(url.indexOf("liste.txt")!=-1)
                                        ;
                                    // Shown for every name not caught above, list files included;
                                    // the two empty tests change nothing.
                                    Toast.makeText(this.parent, "Téléchargement réussi", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps an error string to a dialog message and behaviour. Only strings equal to one of the
     * constants below get a specific message. Any other string, such as "404" or the French
     * messages from the download paths, falls to "Erreur inconnue".
     */
    public void gestionErreur(String err) {
        String reponseErreur="La feuille d'exercices n'existe pas. Mettre à jour la liste?.";
        boolean diagErreur_debounce;
        int type_erreur=-1;

        mLog.v("Gestion de l'erreur : |"+err+"| "+url);
        // Nothing is shown for an error less than 5000 ms after the previous one, and the
        // timestamp is updated even then. So errors at 0 s, 3 s and 7 s show one dialog, because
        // the third comes only 4 s after the second.
        diagErreur_debounce = (System.currentTimeMillis() - this.parent.diagErreurDownloadTime) < 5000;
        this.parent.diagErreurDownloadTime = System.currentTimeMillis();
        if (diagErreur_debounce) {
            return;
        }
        DiagBox diagErreur;
        diagErreur=new DiagBox(this.parent);
        // A string switch compares with equals, so a non-200 status of 502 arrives as "502" and
        // matches ERREUR_AUTHENTIFICATION.
        switch(err) {
            case ERREUR_CONNEXION:type_erreur=0;break;
            case ERREUR_DONNEE_TRANSMISE:type_erreur=1;break;
            case ERREUR_AUTHENTIFICATION:type_erreur=2;break;
            case ERREUR_PDF_FICHIER:type_erreur=3;break;
            case ERREUR_TXT_FICHIER:type_erreur=4;break;
            case ERREUR_COMPILATION_DOWNLOAD_MODIF:type_erreur=5;break;
            case ERREUR_COMPILATION_DOWNLOAD_NONEXIST:type_erreur=6;break;
            case ERREUR_COMPILATION_DOWNLOAD_COMPILATION:type_erreur=7;break;
            case ERREUR_COMPIL_LISTE_EXO_NUMCOMPIL:type_erreur=8;break;
            case ERREUR_COMPILATION_EXOPUBLIE_NONEXIST:type_erreur=9;break;
            case ERREUR_COMPILATION_EXOPUBLIE_UPDATE:type_erreur=10;break;
        }
        // Cases 5, 6 and 8 to 10 rebind the OK button to re-download the list, set numAffiche to 1
        // and redisplay. Cases 8 and 9 keep the initial message.
        switch(type_erreur) {
            case 0:reponseErreur="Vérifiez votre connexion à Internet.";  diagErreur.cancelCache(); break;
            case 1:reponseErreur="Les données transmises sont incomplètes"+ "\n\n"+"Contacter l'administrateur du logiciel administrateur@serveur.example";  diagErreur.cancelCache(); break;
            case 2:reponseErreur="Erreur d'Identifiant.\nVérifier votre login et mot de passe.\nVous devez être professeur et posséder un compte sur serveur.example"+ "\n\n"+"Contacter l'administrateur du logiciel administrateur@serveur.example";
                // After an authentication error, closing the dialog calls profDefaut.init.
                diagErreur.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        parent.profDefaut.init();
                    }
                });
                diagErreur.cancelCache(); break;
            case 3:reponseErreur="Erreur sur le type de fichier : un fichier PDF était attendu"+"\n\n"+"Contacter l'administrateur du logiciel administrateur@serveur.example";  diagErreur.cancelCache(); break;
            case 4:reponseErreur="Erreur sur le type de fichier : un fichier TXT était attendu"+"\n\n"+"Contacter l'administrateur du logiciel administrateur@serveur.example"; diagErreur.cancelCache(); break;
            case 5: erreurUpdateListeCompilation(diagErreur); reponseErreur="Erreur de cohérence de la liste des feuilles d'exercices. Mettre à jour la liste?"; parent.numAffiche=1;parent.pc.affiche(); break;
            case 6: erreurUpdateListeCompilation(diagErreur); reponseErreur="La feuille d'exercices n'existe pas. Mettre à jour la liste?."; parent.numAffiche=1;parent.pc.affiche(); break;
            case 7: reponseErreur="Erreur de compilation sur le serveur."+"\n\n"+"Contacter l'administrateur du logiciel administrateur@serveur.example"; diagErreur.cancelCache(); break;
            case 8: erreurUpdateListeCompilation(diagErreur); parent.numAffiche=1;parent.pc.affiche(); break;
            case 9: erreurUpdateListeCompilation(diagErreur); parent.numAffiche=1;parent.pc.affiche();break;
            case 10: erreurUpdateListeCompilation(diagErreur); reponseErreur="La feuille d'exercices a été actualisée sur le site. Mettre à jour la liste?."; parent.numAffiche=1;parent.pc.affiche();break;
            default:reponseErreur="Erreur inconnue";
        }
        mLog.v("xxxxxxxx Erreur : "+reponseErreur);
            // The message is set last, after any button rebinding above.
            diagErreur.setMessage(reponseErreur);
        diagErreur.show();
    }

    /**
     * Replaces the OK button's click listener so that pressing it calls
     * parent.profCompilation.listeTelecharge. The dialog's layout must already provide
     * R.id.buttonOk, or setOnClickListener throws on a null view.
     */
    public void erreurUpdateListeCompilation(DiagBox diagErreur) {
        Button bouton0;
        bouton0 = (Button) diagErreur.findViewById(R.id.buttonOk);
        bouton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.profCompilation.listeTelecharge();
            }
        });

    }

    /**
     * gestionErreur compares these codes with the whole result string. A non-200 reply whose
     * status equals one of them, such as 500, is handled as that constant; 503 and 504 are also
     * returned directly by the HTTP path's type checks.
     */
    static final String ERREUR_CONNEXION = "500";
    static final String ERREUR_DONNEE_TRANSMISE = "501";
    static final String ERREUR_AUTHENTIFICATION = "502";
    static final String ERREUR_PDF_FICHIER = "503";
    static final String ERREUR_TXT_FICHIER = "504";
    static final String ERREUR_COMPILATION_DOWNLOAD_MODIF = "520";
    static final String ERREUR_COMPILATION_DOWNLOAD_NONEXIST = "521";
    static final String ERREUR_COMPILATION_DOWNLOAD_TYPE = "522";
    static final String ERREUR_COMPILATION_DOWNLOAD_COMPILATION = "523";
    static final String ERREUR_COMPIL_LISTE_EXO_NUMCOMPIL = "530";
    static final String ERREUR_COMPILATION_EXOPUBLIE_NONEXIST = "540";
    static final String ERREUR_COMPILATION_EXOPUBLIE_UPDATE = "541";
}

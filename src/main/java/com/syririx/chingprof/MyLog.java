/*
 * Sends messages to Logcat under a fixed tag and, when write is set, also to debug.txt in
 * dossierStockage. efface restarts that file with a header and v appends one line per message. e
 * always forwards to v, while d forwards only when debug is set. Both flags start false and
 * dossierStockage starts unset, so callers assign them directly before any file logging happens.
 */
package com.syririx.chingprof;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Gestion de la journalisation de l'application
 *
 *  Ecriture des logs dans les fichiers
 *
 */
class MyLog {
    boolean debug;
    boolean write;
    String tag;
    String dossierStockage;
    MainActivity parent;

    public MyLog(String tag,MainActivity parent) {
        debug = false;
        write= false;
        this.tag=tag;
        this.parent=parent;
    }

    /**
     * Overwrites debug.txt rather than appending, writing the API level, the folder and its free
     * space in whole MiB; does nothing unless write is true.
     */
    public void efface(){
        if (write) {
            try {
                try {
                    StatFs stat = new StatFs(dossierStockage);
                    long bytesAvailable=0;
                    // Before API 18 only the int getters exist, so both values are widened to long
                    // before multiplying to avoid int overflow on large volumes.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
                    }
                    else {
                        bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                    }
                    // For example, 3,145,728 free bytes gives 3; the cast drops any fraction.
                    long m=(long)((float)bytesAvailable/(1024.f * 1024.f));
                    String fichOrigine="Debut\nAPI"+Build.VERSION.SDK_INT+
                            "\nDossier : " + dossierStockage+
                            "\nEspace libre : "+m;
                    File fichier = new File(dossierStockage, "debug" + ".txt");
                    FileOutputStream out = new FileOutputStream(fichier);
                    out.write(fichOrigine.getBytes());
                    out.close();
                } catch (FileNotFoundException e) {
                    System.out.println("Erreur MyLog - efface : "+e.getMessage());
                }
            } catch (IOException e) {
                System.out.println("Erreur MyLog - efface : "+e.getMessage());
            }
        }
    }

    /**
     * for debug logging
     * @param texte
     */
    public void v(String texte) {
        // Each message is appended as tag, tab, text, CRLF and a <br> marker, and the file is
        // created if it is missing. I/O errors are only reported to Logcat.
        if (write) {
            try {
                try {
                    File fichier2 = new File(dossierStockage, "debug" + ".txt");
                    if(!fichier2.exists()){
                        if(!fichier2.createNewFile()){
                            Log.v("MyLog", "Erreur lors de la création d'un nouveau fichier");
                        }
                    }
                    //true = append file
                    BufferedWriter out2 = new BufferedWriter(new FileWriter(fichier2, true), 1024);
                    out2.write(tag + "\t" + texte + "\r\n<br>");
                    out2.close();
                } catch (FileNotFoundException e) {
                    Log.v("MyLog", "Fichier non trouvé");
                }
            } catch (IOException e) {
                Log.v("MyLog", "Entrée sortie exception");
            }

        }
        // Logcat receives every message, whether or not file writing is on.
        Log.v(tag, texte);
    }

    public void e(String texte) {
        v(texte);
    }

    /**
     * for debug logging
     * @param texte
     */
    public void d(String texte) {
        if (!debug) {
            return;
        }
        v(texte);
    }
}

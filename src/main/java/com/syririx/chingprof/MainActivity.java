/*
 * Hosts the whole app in one full-screen activity: onCreate builds the helper objects (page
 * choice, PDF viewer, compilations, QCM, QR code), checks the storage permission and, once it is
 * granted, binds to and starts ServiceMaster. The static parent, pc, mLog and coefDensite fields
 * let those helpers reach this activity and its display scale. The service talks back in three
 * ways: the binder hands over a direct ServiceMaster reference, a Messenger pair carries small
 * messages into IncomingHandler, and broadcasts on the package action become dialogs, redraws or a
 * wake-up. After the service connects, a Runnable refreshes battery, network icons and clock in
 * the action bar every two seconds.
 */
package com.syririx.chingprof;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so the receivers and the refresh Runnable can log through it; it is created in
     * onCreate before the first permission check and before isTabletDevice, both of which log with
     * it.
     */
    static MyLog mLog;
    Donnee donnee;
    /**
     * Assigned first thing in onCreate, so it points at the most recently created instance;
     * helpers, the service connection and both receivers reach the activity through it.
     */
    static MainActivity parent;
    static int marge = 5;

    String appVersion;

    AffPdf affPdf;
    ProfCompilation profCompilation;
    // FeuilleExercice
    FeuilleExercice feuilleExercice;

    // PageChoix
    static PageChoix pc;

    // Compilation
    CompilationListeAff compilListAff;
    CompilationAff compilAff;

    Parametre parametre;
    ProfDefaut profDefaut = null;
    boolean isDestroyed = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Reset to 0 before each pc.affiche() call made in this class, on create and again when the
     * service connects.
     */
    int numAffiche = 0;
    int idViewGlobal = 100;
    int numCompil = 0;

    // QCM
    QcmMaster qcmMaster;
    QcmAffResult qcmAffResult;
    QcmCheck qcmCheck;

    // Qrcode
    Qrcode qrcode;

    /**
     * Direct service object handed over by the binder in onServiceConnected and cleared in
     * onServiceDisconnected; onRestart treats null here as the sign that the service must be
     * launched again.
     */
    ServiceMaster service;

    File dossierStockageExterne, dossierStockage;

    static PowerManager pm;
    /**
     * Used only below API 13 (HONEYCOMB_MR2); on newer systems this class keeps the screen on with
     * a window flag and does not create a lock.
     */
    static PowerManager.WakeLock wakeLock;

    long diagErreurDownloadTime = 0;

    // Download
    int numTelechargeActuel = 0;
    boolean fichierCompilationTelecharge = false;

    int versionListeChingProf = 2;
    int versionListeInterChing = 3;

    String ip;

    List<String> fichierRacine = new ArrayList<String>();
    int levelBattery = 100;

    /**
     * Set once in onCreate from the screen dpi; MyCheckBox multiplies its pixel size by it, so it
     * must be set before any checkbox is built.
     */
    static int coefDensite;

    // Handler
    Handler handler = new Handler();

    // PDF
    String pdfPath = "";
    int pdfCurrentPage = 0;
    float pdfCurrentOffset = 0f;
    float pointerX = -1;
    float pointerY = -1;

    // Diagbox
    static DiagBox diagBox;

    // Wifi Bluetooth
    int iconeWifi = 1;
    int iconeBluetooth = 8;

    String syririxUrl;
    String chingprofIp;

    boolean httpConnexion;
    static int internetAccess;

    boolean erreurVersion = false;

    int telechargementCompletNum = 0;

    /**
     * Pixel text size that MyArrayAdapter applies to each list row.
     */
    float sizeFont;

    String appName = "Ching Prof";

    boolean afficheC2 = true;

    /**
     * Both are requested together, so a single system dialog covers reading and writing external
     * storage.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 200;
    public static final String FICHIER_QCM_TMP = ".qcm.txt";
    private static final int REQUEST_WRITE_SETTINGS = 3;
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    public static final String FICHIER_PARAMETRE_UPDATE = ".parametreMiseAjour.txt";
    public static final String FICHIER_PARAMETRE_NETWORK_AP = ".parametreNetworkAp.txt";

    boolean isBound = false;
    Messenger mService = null; // Messager vers le service.
    /**
     * Passed to the service as replyTo in the registration message, so messages the service sends
     * back arrive in IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // The grant arrays are only logged; the decision re-reads the current permission state, so
        // the result is the same whichever request code triggered the call.
        mLog.v("onRequestPermissionsResult " + requestCode + " " + permissions.length + " " + grantResults.length);
        if(checkPermissionWrite(this) && checkPermissionSetting(this)) {
            lanceService();
        } else {
            affichePasDePermission();
        }
    }

    public boolean checkPermissionWrite(Activity activity) {
        // lanceService, onRestart and the permission callback all gate the service start on this
        // answer.
        boolean retour = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        mLog.v("J1JJJJJJJJJJJJJJJJJJJJJJJJJJ " + retour);
        return retour;
    }

    public boolean checkPermissionSetting(Activity activity) {
        return true;
    }

    /**
     * Asynchronous: the answer comes back later in onRequestPermissionsResult, which starts the
     * service if the write permission was granted.
     */
    public static void askPermissionWrite(Activity activity) {
        // We don't have permission so prompt the user
        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    public static void askPermissionSetting(Activity activity) {

    }

    /**
     * Each call appends another TextView to the header layout, so repeated refusals add repeated
     * notices.
     */
    public void affichePasDePermission() {
        LinearLayout cadre = (LinearLayout) findViewById(R.id.enteteLayout);
        TextView tv = new TextView(this);
        tv.setText("Merci d'autoriser l'application à \n1) Ecrire sur la carte SD pour enregistrer les fichiers pour son fonctionnement\n2) Autoriser l'application à la modification des paramètres systèmes afin de créer le point d'accès utile pour la classe connectée");
        cadre.addView(tv);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before Parametre is built, since that constructor receives MainActivity.parent
        // rather than this.
        parent = this;
        setContentView(R.layout.cadre_feuille_exercice);
        this.appVersion = "1.4.4";

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pc = new PageChoix(this);
        parametre = new Parametre(MainActivity.parent);

        feuilleExercice = new FeuilleExercice(this);

        mLog = new MyLog("MainActivity", this);
        mLog.v("___________ onCreate");

        // Only asks; on first launch the dialog is still open when lanceService runs below, so
        // that call shows the refusal notice and the service actually starts from
        // onRequestPermissionsResult.
        if(! checkPermissionWrite(this)) {
            askPermissionWrite(this);
        }

        chingprofIp = "exercices.example";
        syririxUrl = "https://" + chingprofIp + "/";
        httpConnexion = false;

        // True means the display's natural orientation is landscape; here it only chooses the word
        // logged below.
        boolean tablet = isTabletDevice(this.getWindowManager().getDefaultDisplay());

        String str1 = (tablet) ? "paysage" : "portrait";
        mLog.d("Cet appareil a une orientation par défaut : " + str1);


        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Below API 13 a full wake lock keeps the screen lit and wakes it on acquire; newer
        // versions get the same effect from FLAG_KEEP_SCREEN_ON without holding a lock.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MainActivity");
            wakeLock.acquire();
            mLog.d("Blocage de l'affichage : " + wakeLock);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        DisplayMetrics metrics  = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getMetrics(metrics);
        // Rounds 0.014 times the dpi: 160 dpi gives 2 (2.24), 320 gives 4 (4.48), 480 gives 7
        // (6.72).
        coefDensite = Math.round(0.014f * metrics.densityDpi);

        mLog.v("coeFDensite : " + coefDensite);

        int width;
        // Display.getSize needs API 13, so older systems read the deprecated getWidth instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = getWindowManager().getDefaultDisplay().getWidth();
        } else {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            width = size.x;
        }
        // Integer division happens before widening to float, so an 800 px wide screen gives 26.0,
        // not 26.67.
        sizeFont = width / 30;

        affPdf = new AffPdf(parent);
        qrcode = new Qrcode(this);

        // Compilation
        compilListAff = new CompilationListeAff(this);
        compilAff = new CompilationAff(this);

        profCompilation = new ProfCompilation(this);

        donnee = new Donnee(this);

        profDefaut = new ProfDefaut(this);
        mLog.v("uuuuuuuu " + profDefaut.profListe.size());
        // init() runs before lanceService, so whatever it sets up is in place before the service
        // connects and pc is drawn again.
        profDefaut.init();
        mLog.v("uuuuuuuuC " + profDefaut.profListe.size() + " " + profDefaut.numero);
        lanceService();
        mLog.v("uuuuuuuu " + profDefaut.profListe.size());
        numAffiche = 0;
        // First draw without the service; onServiceConnected draws pc again once the binding
        // completes.
        pc.affiche();
        mLog.v("uuuuuuuu " + profDefaut.profListe.size());


        // These are built after the first pc.affiche(), so that draw runs while qcmMaster,
        // qcmAffResult and qcmCheck are still null.
        qcmMaster = new QcmMaster(this);
        qcmAffResult = new QcmAffResult(qcmMaster);
        qcmCheck = new QcmCheck(this);
    }

    public void lanceService() {
        // Every service start passes through here: when both checks pass it binds and starts
        // ServiceMaster, otherwise it only shows the refusal notice.
        if(checkPermissionWrite(this) && checkPermissionSetting(this)) {
            mLog.v("OK OK OK OK OK OK OK OK");
            demarreService(ServiceMaster.class);
        } else {
            affichePasDePermission();
        }
    }

    /**
     * Receives what the service sends through mMessenger after registration; the two value
     * messages are only logged, and every message is then passed on to the default Handler
     * handling.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            Log.v("zzzzzzzzz", "qsdfqsdf");
            switch (msg.what) {
                case ServiceMaster.MSG_SET_INT_VALUE:
                    Log.v("zzzzzzzz", "Int Message: " + msg.arg1);
                    break;
                case ServiceMaster.MSG_SET_STRING_VALUE:
                    Log.v("zzzzzzzzz", "Str Message: " + msg.getData().getString("str1"));
                    break;
            }

            super.handleMessage(msg);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            isBound = true;
            // This is called when the connection with the service has been

            Log.v("eeeeeeeeee", "eeeee" + service);
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            mService = ((ServiceMaster.LocalBinder) service).getMessageInstance();
            // The cast expects the service to return its LocalBinder, which supplies both the
            // Messenger and the service object itself.
            parent.service = ((ServiceMaster.LocalBinder) service).getServiceInstance();
            // Gives the service a direct reference back to this activity, in addition to the
            // Messenger registration below.
            parent.service.registerClient(parent);

            try {
                // replyTo tells the service where to send its answers; a RemoteException here is
                // only printed and the binding stays in place.
                Message msg = Message.obtain(null, ServiceMaster.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            parent.numAffiche = 0;
            pc.affiche();
            // Starts the two-second refresh loop, which reposts itself until onDestroy removes it.
            handler.postDelayed(handlerActualisation, 2000);

            Log.v("sddddddddddddddddd", "zzzzzzzzzzzzzzzzzz " + service + " " + mService);
        }

        // Android calls this when the service's process dies, not on unbindService; clearing
        // service lets onRestart launch it again.
        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
            service = null;
        }
    };

    public void demarreService(Class<?> serviceClass) {
        mLog.v("__________ demarreService");
        // bindService with BIND_AUTO_CREATE creates the service if needed and delivers it to
        // mConnection asynchronously, which is why service is still null in the logs just after;
        // startService also marks it as started, so it keeps running after onDestroy unbinds.
        Intent ii = new Intent(this, ServiceMaster.class);
        bindService(ii, mConnection, Context.BIND_AUTO_CREATE);
        mLog.v("zzzzzzzzzzzzzzzzz ddddd " + service);
        startService(ii);
        mLog.v("zzzzzzzzzzzzzzzzz ddddd " + service);

        // The receiver of an earlier start was registered at resume; the next resume registers this one.
        if (this.broadcastReceiver != null)
            unregisterReceiver(this.broadcastReceiver);
        // Built here but registered only in onResume; the int extra "message" selects the action.
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch(intent.getIntExtra("message", -1)) {
                    case ServiceMaster.MSG_DESTROY:
                        // Envoi d'un message par le service d'une autre activite pour se detruire
                        mLog.v("broadcasReceiver - MSG_DESTROY");
                        finish();
                        break;
                    case ServiceMaster.MSG_DIAGBOX:
                        // Shows text supplied by the service in a new dialog each time.
                        DiagBox db = new DiagBox(parent);
                        db.setMessage(intent.getStringExtra("messageDiagBox"));
                        db.cancelCache();
                        db.show();
                        break;
                    case ServiceMaster.MSG_DIAGBOX_IDENTIFIANT:
                        DiagBox diagBox = new DiagBox(parent);
                        diagBox.parametre(false);
                        break;
                    case ServiceMaster.MSG_ACTUALISE_AFFICHAGE:
                        mLog.v("aaaaaaaaaaa actualise affichage" + service);
                        pc.affiche();
                        break;
                    case ServiceMaster.MSG_ACTUALISE_DONNEE:
                        mLog.v("NON A ENLEVER NON NON NON NON aaaaaaaaaaa actualise donnee " + service);
                        break;
                    case ServiceMaster.MSG_DEMANDE_FICHIER:
                        // Ramene l'activite au premier plan et deverrouille l'ecran
                        if (!parent.hasWindowFocus()) {
                            Intent i = new Intent(service, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            parent.startActivity(i);
                        }

                        // The keyguard lock, the vibration and the window flags together wake the
                        // device, unlock it and show this window; kl is not kept, so nothing here
                        // re-enables the keyguard.
                        KeyguardManager.KeyguardLock kl = ((KeyguardManager) parent.getSystemService(Activity.KEYGUARD_SERVICE)).newKeyguardLock("abc");
                        kl.disableKeyguard();

                        ((Vibrator) parent.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);

                        android.view.Window window = parent.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        // Once the old lock is released, the window flags added above keep the
                        // screen on.
                        if (wakeLock != null)
                            parent.wakeLock.release();
                        break;
                }
            }
        };
    }

    /**
     * Inflates the same layout as the activity; nothing in this class attaches it.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Log.v("rrrr", "N'est jamais activée ???");
            View rootView = inflater.inflate(R.layout.cadre_feuille_exercice, container,
                    false);
            return rootView;
        }
    }

    /**
     * Compares the current size with the current rotation to infer the natural orientation: a
     * 1280x800 screen at ROTATION_0 returns true, and a screen reporting 800x1280 at ROTATION_90
     * also returns true; the 90/270 case falls through into default, which only breaks.
     */
    private boolean isTabletDevice(Display defaultDisplay) {
        mLog.v("______________ isTabletDevice");
        int width, height, orientation;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = defaultDisplay.getWidth();
            height = defaultDisplay.getHeight();
        } else {
            Point size = new Point();
            defaultDisplay.getSize(size);
            width = size.x;
            height = size.y;
        }

        orientation = defaultDisplay.getOrientation();

        switch (orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (width > height)
                    return true;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (width < height)
                    return true;
            default:
                break;
        }
        return false;
    }

    // START MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menuPrin) {
        mLog.v("__________ onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menuPrin);

        mLog.d("_________________________________onCreateOptionsMenu Fin");
        return true;
    }

    /**
     * Static, so its value survives if the activity is recreated, and successive taps keep
     * alternating 0 (portrait) and 1 (landscape).
     */
    static int orientation = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mLog.v("_____________ onOptionsItemSelected");
        // Handle item selection
        int id = item.getItemId();
        mLog.v("eeeeeeeeee" + id);
        if (id == R.id.orientation) {
            // (1 + orientation) % 2 flips 0 to 1 and 1 to 0.
            orientation = (1 + orientation) % 2;

            if (orientation == 0)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            return true;
        }
        if (id == R.id.aPropos) {
            DiagBox diagBox = new DiagBox(this);
            diagBox.aPropos();
            return true;
        }
        if (id == 0) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remplace un Drawable par une image redimensionnee
     *
     param id    id de l'image
     param newWidth
     param newHeight
     return
     */
    private Drawable resizeImage(int id, int newWidth, int newHeight) {
        mLog.v("__________ resizeImage");

        // Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 image asked
        // for 50x50 gets factors 0.5 and 1.0; filter true smooths the scaled result.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        //Calculate the scale
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);

        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // Create a Bitmap of the new width and height
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return new BitmapDrawable(resizedBitmap);
    }

    /**
     * Each byte becomes two upper-case hex digits, negative bytes included: {0x0A, (byte) 0xFF}
     * gives "0AFF"; null or an empty array gives the text "null", not a Java null.
     */
    public String afficheBytes(byte[] bytes) {
        mLog.v("_________________ afficheBytes");
        if (bytes != null && bytes.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        return "null";
    }

    protected void onDestroy() {
        mLog.v("_______________onDestroy");

        // The version test comes first, so on API 13 and later, where this class creates no lock,
        // wakeLock is not dereferenced.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 && wakeLock.isHeld()) {
            wakeLock.release();
            mLog.d("Blocage de l'affichage : " + wakeLock);
        }

        mLog.d("\tDésactive la surface d'affichage");

        // Stops the refresh loop; the service-message receiver is removed here rather than in
        // onPause, so it stays registered while the activity is paused.
        handler.removeCallbacks(handlerActualisation);
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);

        try {
            // unbindService throws IllegalArgumentException when no binding was made, which is the
            // case when lanceService showed the refusal notice instead.
            unbindService(mConnection);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            mLog.v("Le service ne s'est pas lancé. En cas d'absence de toutes les autorisations;");
        }
        isDestroyed = true;

        super.onDestroy();
    }

    protected void onPause() {
        mLog.v("_______________ onPause");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 && wakeLock.isHeld()) {
            wakeLock.release();
            mLog.d("Blocage de l'affichage : " + wakeLock);
        }

        // Pairs with the registration in onResume; the battery level stops updating while the
        // activity is paused.
        unregisterReceiver(mBatInfoReceiver);

        super.onPause();

        mLog.d("_______________ onPause Fin");
    }

    protected void onResume() {
        super.onResume();
        mLog.v("_______________ onResume");

        // Below API 13 a screen-bright lock replaces the one released in onPause; unlike the lock
        // from onCreate, it has no ACQUIRE_CAUSES_WAKEUP flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 && !wakeLock.isHeld()) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MainActivity");
            wakeLock.acquire();

            mLog.d("Blocage de l'affichage : " + wakeLock);
        }

        // BATTERY_CHANGED is sticky, so the last value is delivered right at registration and
        // levelBattery is current right after resume.
        registerReceiver(mBatInfoReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

        // Only broadcasts on the package action sent by holders of
        // ServiceMaster.BROADCAST_PERMISSION reach the receiver; a null scheduler runs onReceive
        // on the main thread.
        registerReceiver(broadcastReceiver, new IntentFilter("com.syririx.chingprof"), ServiceMaster.BROADCAST_PERMISSION, null);
        mLog.v("_______________Fin onResume");
    }

    protected void onRestart() {
        super.onRestart();
        mLog.v("_______________onRestart");
        // Relaunches only when the service object is missing (after a disconnect or a start that
        // never happened) and the permissions are now present.
        if((service == null) && checkPermissionWrite(this) && checkPermissionSetting(this)) {
            lanceService();
        }
    }

    protected void onStop() {
        mLog.v("_______________onStop");
        super.onStop();
    }

    public void onBackPressed() {
        // Back navigation is handed entirely to pc; super is not called, so back does not finish
        // the activity unless pc does it.
        pc.backPressed();
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            mLog.d("_________________ mBatInfoReceiver");

            mLog.d("fffffffffffffffff " + service);
            if (service != null) {
                mLog.d("fffffffffffffffff " + service.counter);
            }
            // The level extra defaults to 0 when absent; nothing is drawn here, and the next
            // handlerActualisation run shows the value.
            levelBattery = intent.getIntExtra("level", 0);
        }
    };

    /* *
     rafraichit l'affichage de cet acivite
    */
    public Runnable handlerActualisation = new Runnable() {
        public void run() {
            mLog.d("nnnnnnnnnnnnnnnnnnnn");


            // Each action-bar view is looked up on every run and skipped while it cannot be found.
            ActionMenuItemView bat = (ActionMenuItemView) findViewById(R.id.bat);
            if (bat != null)
                bat.setTitle(levelBattery + "%");

            // iconeWifi starts at 1, so the first run that finds the view switches it to 2, loads
            // the drawable named connexion2, and later runs skip the block.
            if((2 != iconeWifi) && (null != findViewById(R.id.imwifi))) {
                iconeWifi = 2;
                ActionMenuItemView imwifi = (ActionMenuItemView) findViewById(R.id.imwifi);
                int id = parent.getResources().getIdentifier("connexion" + iconeWifi, "drawable", parent.getPackageName());
                int size = Math.round(parent.getBaseContext().getResources().getDisplayMetrics().xdpi / 160 * 25);

                mLog.v("size " + size);

                imwifi.setIcon(parent.getResources().getDrawable(id));
            }

            // iconeBluetooth starts at 8, so this block only runs after other code changes it, and
            // it then reloads connexion8.
            if((8 != iconeBluetooth) && (null != findViewById(R.id.imbluetooth))) {
                iconeBluetooth = 8;
                ActionMenuItemView imbluetooth = (ActionMenuItemView) findViewById(R.id.imbluetooth);
                int id = parent.getResources().getIdentifier("connexion" + iconeBluetooth, "drawable", parent.getPackageName());
                int size = Math.round(parent.getBaseContext().getResources().getDisplayMetrics().xdpi / 160 * 25);

                mLog.v("size " + size);

                imbluetooth.setIcon(parent.getResources().getDrawable(id));
            }

            ActionMenuItemView heure = (ActionMenuItemView) findViewById(R.id.heure);

            if(heure != null) {
                Calendar cal = Calendar.getInstance();

                String h = "" + cal.get(Calendar.HOUR_OF_DAY);
                String m = "" + cal.get(Calendar.MINUTE);

                // Hours and minutes are left-padded to two digits: hour 9 and minute 5 display as
                // 09:05.
                while (h.length() < 2)
                    h = "0" + h;
                while (m.length() < 2)
                    m = "0" + m;

                heure.setText(h + ":" + m);
            }

            // Reposting itself keeps the loop going every two seconds until onDestroy removes the
            // callback.
            handler.postDelayed(handlerActualisation, 2000);
        }
    };
}

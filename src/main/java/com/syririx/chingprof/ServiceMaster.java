/*
 * Foreground service that relays events to the activity by broadcast. onStartCommand starts a
 * once-a-second Handler loop, registers NotificationDeleteReceiver under the app's signature
 * permission and shows an ongoing notification whose delete intent sends that action; removing it
 * broadcasts MSG_DESTROY and stops the service, and onDestroy then shuts down the executor and
 * kills the process. The activity binds through LocalBinder and stores itself with registerClient;
 * the broadcastAction methods first relaunch MainActivity if the registered one is destroyed.
 */
package com.syririx.chingprof;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceMaster extends Service
{

    final String TAG = "ServiceMaster";

    MyLog mLog;
    MainActivity parent;
    Intent intent;

    boolean erreurVersion;

         static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
        private static final int NOTIFICATION_ID = 1337;
        //creating an object of NotificationManager which will be used to display notification in notification bar
        private NotificationManager notificationManager;    // Define the broadcast receiver reporter
        NotificationDeleteReceiver notifyServiceReceiver;

    Thread tcpServerThread;
    ArrayList<String> clFichierAccepte= new ArrayList<String>(); // fichier qu'on peut lui envoyer, s'il connaît

    public interface Callbacks
        {
            void updateClient(long recuperationFichier);
        }

       final ServiceMaster masterService;
    String ip = "";

    boolean parametreNetworkAp=true;

    private ThreadPoolExecutor executor;


    ////// SERVICE MASTER /////////////////////////////////

    public ServiceMaster()
        {
            super();
            Log.v(TAG, "________ ServiceMaster");
            masterService = this;

            // One core and one maximum thread with an unbounded queue: tasks run one at a time in
            // submission order and none are rejected for lack of space.
            executor=new ThreadPoolExecutor(1, 1,
                    1, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());

        }

    @Override
    public void onCreate()
        {
            Log.v(TAG, "__________ OnCreate");
            mLog = new MyLog("ServiceMaster", null);

            super.onCreate();
        }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
        {
            Log.v(TAG, "__________ OnStartCommand"+intent.getDataString());

            // Every LocalBinder returns ServiceMaster.this, so replacing the binder made at
            // construction changes nothing for clients that bound earlier.
            mBinder = new LocalBinder();

            // Starts the self-reposting runnable one second from now on the main thread's looper;
            // each further onStartCommand starts one more such chain.
            new Handler().postDelayed(runnable, 1000);


            notifyServiceReceiver = new NotificationDeleteReceiver();
            // With BROADCAST_PERMISSION, only senders holding that permission reach this receiver,
            // the notification's PendingIntent included since it acts as this app.
            registerReceiver(notifyServiceReceiver, new IntentFilter(NOTIFICATION_DELETED_ACTION), BROADCAST_PERMISSION, null);

             // FLAG_CANCEL_CURRENT cancels any matching PendingIntent with request code 0 before
             // making a new one, so only the latest fires.
             PendingIntent pendingintent = PendingIntent.getBroadcast(
                    this, 0, new Intent(NOTIFICATION_DELETED_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);

         //   creating the notification object
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle("ChingProf Serveur")
                    .setContentText("Enlever pour fermer le serveur")
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDeleteIntent(pendingintent).getNotification();



            // The notify that follows uses the same id, so it reposts this one notification rather
            // than adding a second.
            startForeground(NOTIFICATION_ID, notification);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(NOTIFICATION_ID, notification);

            // If the system kills the service, it is not recreated until another start request
            // arrives.
            return START_NOT_STICKY;

        }

    @Override
    public IBinder onBind(Intent intent)
        {
            mLog.v("ServiceMaster OnBind"); // Return the interface

            return mBinder;

        }

    public void registerClient(MainActivity activity)
        {

            parent = activity;
        }

    @Override
    public void onDestroy()
        {
            Log.v(TAG,"______ OnDestroy");
            super.onDestroy();

            executor.shutdown();


           // Ends the whole app process, activities included, right after the service stops.
           android.os.Process.killProcess(android.os.Process.myPid());

        }

    ////////////////////////////////////////////////////

    // message en provenance du Client Activity

    final Messenger mMessenger = new Messenger(new IncomingHandler());
    // Handler of incoming messages from activity.

    static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Values 1, 3 and 4 each appear twice among these codes, so a code means something only with
     * its channel: IncomingHandler reads MSG_SET_INT_VALUE from Messenger messages, while
     * broadcasts carry MSG_DIAGBOX, MSG_DEMANDE_FICHIER or MSG_DESTROY in their message extra.
     */
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_DIAGBOX=1;
    static final int MSG_DIAGBOX_IDENTIFIANT=2;
    static final int MSG_ACTUALISE_AFFICHAGE=3;
    static final int MSG_ACTUALISE_DONNEE=4;
    static final int MSG_DEMANDE_FICHIER=5;
    static final int MSG_SET_STRING_VALUE = 4;
    static final int MSG_DESTROY = 0;

    private final Handler handler = new Handler();
    int counter=0;

    Thread serverThread = null;

    final ArrayList<String> appsOk= new ArrayList<String>();



    /**
     * Bound to the looper of the thread that constructs the service; only code 3 shows a toast,
     * and every other code falls to Handler's empty default.
     */
    class IncomingHandler extends Handler
    { // Handler of incoming messages from clients.

        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case MSG_SET_INT_VALUE:
                    Toast.makeText(getApplicationContext(), "hello!", Toast.LENGTH_SHORT).show();

                    break;
                default:
                    super.handleMessage(msg);

                    break;
            }


        }

    }


    public class LocalBinder extends Binder
    {
        public ServiceMaster getServiceInstance()
        {
            return ServiceMaster.this;
        }

        public Messenger getMessageInstance()
        {
            return mMessenger;
        }

    }


    private IBinder mBinder = new LocalBinder();  // Binder given to clients



    ////////////////////////////////////////////////////////

    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
              // on verifie que l'activité existe et n'est pas détruite
            if(parent==null || parent.isDestroyed)
            {
                Log.v(TAG,"eeeeeeeeeeeeeeaaaaaaaaaaaaaa");
            }
            counter++;
            Handler handler = new Handler();
            handler.postDelayed(runnable, 1000);
        }
    };


    public class NotificationDeleteReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "_____________ onReceive");
            // The app is told first, and relaunched if needed, because stopSelf can lead to
            // onDestroy, which kills the process.
            broadcastAction(MSG_DESTROY);
            stopSelf();
        }
    }


    /////////////////////////////////////

    // quand l'activite est detruite, je relance l'activity
    public void isActivityDestroyed()
    {
        // Does nothing when no activity has registered; otherwise NEW_TASK is needed to start an
        // activity from a service and REORDER_TO_FRONT brings an existing instance forward, then
        // the caller is blocked three seconds before its broadcast goes out.
        if(parent!=null && parent.isDestroyed)
        {
              Intent i = new Intent(ServiceMaster.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            try
            {
                Thread.sleep(3000);
             }
            catch(InterruptedException e)
            {
             e.printStackTrace();
            }

        }
    }


    ///////////// broadcast Action further, c'est pour le service : en cas d'erreur /////////////////

    public void broadcastAction(int message)
        {
            isActivityDestroyed();

            intent = new Intent(BROADCAST_ACTION);
            intent.putExtra("message", message);
            sendBroadcast(intent);
        }


    public void broadcastActionDiagBox(String message)
        {
            isActivityDestroyed();

            intent = new Intent(BROADCAST_ACTION);
            intent.putExtra("message", MSG_DIAGBOX);
            intent.putExtra("messageDiagBox", message);
            sendBroadcast(intent);
        }

    public void broadcastActionDemandeFichier(String message)
        {
            // chinggo qui demande à ce que ce soit envoyé à lui
            isActivityDestroyed();

            intent = new Intent(BROADCAST_ACTION);
            // The message must start with connecteFichier and four dash-separated numbers, extra
            // text after them allowed: connecteFichier12-3-0-2 gives numConfirmation 12,
            // numCompilation 3, posExercice 0 and typeExercice 2. Without a match nothing is
            // broadcast, and a number too large for int makes parseInt throw
            // NumberFormatException.
            Pattern p=Pattern.compile("^connecteFichier([0-9]+)-([0-9]+)-([0-9]+)-([0-9]+)");
            Matcher m=p.matcher(message);
            if(m.find())
            {
                intent.putExtra("message",MSG_DEMANDE_FICHIER);
                intent.putExtra("numConfirmation", Integer.parseInt(m.group(1)));
                intent.putExtra("numCompilation",Integer.parseInt(m.group(2)));
                intent.putExtra("posExercice",Integer.parseInt(m.group(3)));
                intent.putExtra("typeExercice",Integer.parseInt(m.group(4)));
            }
            else intent=null;
            if(intent!=null) sendBroadcast(intent);
        }


    public static final String BROADCAST_ACTION = "com.syririx.chingprof";
    // Signature permission (manifest) that the app's receivers require: only this app may send their actions.
    public static final String BROADCAST_PERMISSION = "com.syririx.chingprof.permission.BROADCAST";




}

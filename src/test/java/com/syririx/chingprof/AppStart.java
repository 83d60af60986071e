package com.syririx.chingprof;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does: permissions granted at the prompt, service started and bound. */
class AppStart {
    ServiceController<ServiceMaster> service;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    static AppStart start() throws IOException {
        ServerStub.start();
        AppStart s = new AppStart();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(app, ServiceMaster.class);
        s.service = Robolectric.buildService(ServiceMaster.class, intent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceMaster.class),
                s.service.get().onBind(intent));
        s.controller = Robolectric.buildActivity(MainActivity.class).setup();
        s.activity = s.controller.get();
        idle();
        return s;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the downloads run until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 400)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Adds a teacher on the parameters screen as a user does, and waits for it to be selected. */
    void addTeacher(String login, String password, int numero) throws InterruptedException {
        activity.numAffiche = 6;
        activity.pc.affiche();
        ((EditText) activity.findViewById(R.id.param_ajout_login)).setText(login);
        ((EditText) activity.findViewById(R.id.param_ajout_mot_passe)).setText(password);
        activity.findViewById(R.id.param_ajout_ok).performClick();
        waitFor(() -> activity.profDefaut.numero == numero);
        idle();
    }

    /** Started with the teacher added, back on the home screen. */
    static AppStart home(String login, String password, int numero) throws IOException, InterruptedException {
        AppStart app = start();
        app.addTeacher(login, password, numero);
        app.activity.onBackPressed();
        return app;
    }

    /** The message of the latest dialog, or "" when it has none. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvId);
        return message == null ? "" : message.getText().toString();
    }

    /** From the home screen: the compilation list, refreshed from the server. */
    void refreshList() {
        click(R.id.accueil_compilation);
        click(R.id.compilation_liste_actualise);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}

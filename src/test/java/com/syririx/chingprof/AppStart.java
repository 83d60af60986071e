package com.syririx.chingprof;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Starts the app as Android does: permissions granted at the prompt, service started and bound. */
class AppStart {
    ServiceController<ServiceMaster> service;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    static AppStart start() {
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
}

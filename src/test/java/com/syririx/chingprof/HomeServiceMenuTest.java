/*
 * Robolectric tests for teacher management, the home screen, the options menu and the background
 * service, all driven through AppStart against ServerStub. They cover removing a teacher and
 * erasing stored files after the confirmation dialog's OK, and switching the default teacher with
 * the home spinner. They also check that each home button opens its screen and that back returns
 * to screen 0, along with the menu's orientation, about and status items. The last tests check the
 * saved network setting and how the notification's delete intent stops both the service and the
 * activity.
 */
package com.syririx.chingprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeServiceMenuTest {

    @Test
    public void removeTeacherAfterConfirm() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        app.addTeacher("martin", "craie", 27);
        LinearLayout rows = app.activity.findViewById(R.id.param_profs_login);
        // One row per stored teacher. Dupont was added first, so row 0 is dupont.
        assertEquals(2, rows.getChildCount());
        ((LinearLayout) rows.getChildAt(0)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        assertEquals(1, rows.getChildCount());
        // Only martin's line is left in .profs.txt. Its timezone differs from dupont's, so the
        // timezone is kept per teacher.
        assertEquals(Arrays.asList("martin#27#craie#America/Montreal"),
                Files.readAllLines(new File(app.activity.dossierStockage, ".profs.txt").toPath()));
        // Once the default teacher is removed, the remaining teacher becomes the default.
        assertEquals(27, app.activity.profDefaut.getNumero());
    }

    @Test
    public void eraseAllKeepsOnlyTheTeacherLists() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        app.click(R.id.accueil_parametre);
        // ecritFichier writes into dossierStockage, seeding one list file and one PDF before
        // erasing.
        app.activity.donnee.ecritFichier(".liste.txt", "x");
        app.activity.donnee.ecritFichier("compil-1.pdf", "x");
        app.click(R.id.param_efface_tout);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        String[] left = app.activity.dossierStockage.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(left);
        // After erasing, only .liste.txt and .profs.txt remain; compil-1.pdf is gone.
        assertEquals(Arrays.asList(".liste.txt", ".profs.txt"), Arrays.asList(left));
    }

    /**
     * Selects a teacher in the home spinner and waits until the asynchronous selection sets
     * profDefaut to that number.
     */
    static void chooseTeacher(AppStart app, int position, int numero) throws InterruptedException {
        ((Spinner) app.activity.findViewById(R.id.prof_selection)).setSelection(position);
        AppStart.waitFor(() -> app.activity.profDefaut.numero == numero);
    }

    static String firstCompilation(AppStart app) {
        return ((TextView) ((LinearLayout) app.activity.findViewById(R.id.compilation_liste_view)).getChildAt(0)).getText().toString();
    }

    @Test
    public void homeSwitchesTeacherAndItsCompilations() throws Exception {
        AppStart app = AppStart.home("martin", "craie", 27);
        app.refreshList();
        AppStart.waitFor(() -> AppStart.dialogText().startsWith("La feuille d'exercices n'existe pas"));
        // Martin's refresh ends in the missing-sheet dialog, which is dismissed so the next steps
        // are not covered by it.
        ShadowDialog.getLatestDialog().dismiss();
        app.addTeacher("dupont", "secret", 12);
        app.activity.onBackPressed();
        app.refreshList();
        // Waits for dupont's four compilations with no file left in the download queue, then moves
        // his list to class 1.
        AppStart.waitFor(() -> app.activity.profCompilation.liste.size() == 4 && app.activity.profCompilation.listeCompilFichier.isEmpty());
        ((Spinner) app.activity.findViewById(R.id.compilation_liste_classe_select)).setSelection(1);
        AppStart.waitFor(() -> app.activity.profCompilation.classeActuelle == 1);

        app.activity.onBackPressed();
        // Position 0 is martin (27) and position 1 is dupont (12), in the order the teachers were
        // added.
        chooseTeacher(app, 0, 27);
        app.click(R.id.accueil_compilation);
        assertTrue(firstCompilation(app).startsWith("Probabilités"));
        app.activity.onBackPressed();
        chooseTeacher(app, 1, 12);
        app.click(R.id.accueil_compilation);
        // Fractions opens dupont's first class, so coming back to dupont shows that class rather
        // than class 1 chosen earlier.
        assertTrue(firstCompilation(app).startsWith("Fractions"));
    }

    @Test
    public void homeButtonsBackAndQuit() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        // Pairs of home button id and the numAffiche its screen sets. Back from each screen
        // returns to 0.
        int[][] buttons = {{R.id.accueil_compilation, 1}, {R.id.accueil_qcm, 5},
                {R.id.accueil_qrcode_classe_connecte, 7}, {R.id.accueil_parametre, 6}};
        for (int[] b : buttons) {
            app.click(b[0]);
            assertEquals(b[1], app.activity.numAffiche);
            app.activity.onBackPressed();
            assertEquals(0, app.activity.numAffiche);
        }
        app.click(R.id.accueil_quitter);
        // Quit kills the process, which ShadowProcess records instead of actually ending the test.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        app.activity.onBackPressed();
        // After quitting, back on the home screen finishes the activity.
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void menuOrientationAboutAndStatusItems() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        shadowOf(app.activity).clickMenuItem(R.id.orientation);
        int first = app.activity.getRequestedOrientation();
        shadowOf(app.activity).clickMenuItem(R.id.orientation);
        // Each menu click swaps the requested orientation, and both values must be portrait or
        // landscape.
        assertNotEquals(first, app.activity.getRequestedOrientation());
        assertTrue(Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .containsAll(Arrays.asList(first, app.activity.getRequestedOrientation())));

        shadowOf(app.activity).clickMenuItem(R.id.aPropos);
        assertEquals("Ching Prof\nVersion 1.4.4", AppStart.dialogText());
        // The about dialog has a single button, with no cancel.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel));

        app.activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        // The looper runs two seconds of posted work before the status items are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The battery item shows the level taken from the sticky broadcast, with a percent sign.
        assertEquals("57%", ((ActionMenuItemView) app.activity.findViewById(R.id.bat)).getText().toString());
        assertTrue(((ActionMenuItemView) app.activity.findViewById(R.id.heure)).getText().toString().matches("\\d\\d:\\d\\d"));
        BitmapDrawable wifi = (BitmapDrawable) ((ActionMenuItemView) app.activity.findViewById(R.id.imwifi)).getCompoundDrawables()[0];
        // The wifi item's icon must match the connexion2 drawable, comparing its centre pixel with
        // pixel (16, 16) of the resource.
        assertEquals(BitmapFactory.decodeResource(app.activity.getResources(), R.drawable.connexion2).getPixel(16, 16),
                wifi.getBitmap().getPixel(wifi.getBitmap().getWidth() / 2, wifi.getBitmap().getHeight() / 2));
    }

    @Test
    public void networkSettingsSaveTheWifiChoice() throws Exception {
        AppStart app = AppStart.start();
        DiagBox settings = new DiagBox(app.activity);
        settings.parametre(true);
        // Toggles the wifi checkbox from its initial state. OK then writes the choice, "0", to
        // .parametreNetworkAp.txt.
        settings.findViewById(R.id.checkboxWifi).performClick();
        settings.findViewById(R.id.buttonOk).performClick();
        assertEquals(Arrays.asList("0"), Files.readAllLines(new File(app.activity.dossierStockage, ".parametreNetworkAp.txt").toPath()));
    }

    @Test
    public void swipingTheNotificationStopsServiceAndActivity() throws Exception {
        AppStart app = AppStart.start();
        // a restart while the service is unbound starts it anew; the activity's old receiver goes
        app.activity.service = null;
        // With service null, the restart cycle runs the activity's unbound start path again.
        app.controller.pause().stop().restart().resume();
        AppStart.idle();
        Set<BroadcastReceiver> activityReceivers = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(app.activity.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED))
                continue;
            // only the app itself may send the actions that close the activity or stop the service
            assertEquals(ServiceMaster.BROADCAST_PERMISSION, w.broadcastPermission);
            if (w.intentFilter.hasAction(ServiceMaster.BROADCAST_ACTION))
                activityReceivers.add(w.broadcastReceiver);
        }
        // The set removes duplicates, so exactly one distinct receiver may listen for
        // BROADCAST_ACTION after the restart.
        assertEquals(1, activityReceivers.size());
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("ChingProf Serveur", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
        // Sending the notification's delete intent, as a swipe does, must stop the service itself
        // and finish the activity.
        shadowOf(nm).getAllNotifications().get(0).deleteIntent.send();
        AppStart.idle();
        assertTrue(shadowOf(app.service.get()).isStoppedBySelf());
        assertTrue(app.activity.isFinishing());
    }
}

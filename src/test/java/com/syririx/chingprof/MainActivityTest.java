/*
 * Robolectric tests of MainActivity's first screen in three starts: granted permissions but no
 * stored teacher, no storage permission, and a teacher stored by an earlier start within the same
 * test.
 */
package com.syririx.chingprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithoutTeacherShowsParametersAndAsksForLogin() throws Exception {
        AppStart app = AppStart.start();

        // With no stored teacher, the app opens parameters screen 6 and asks for a login in a
        // dialog.
        assertEquals(6, app.activity.numAffiche);
        assertNotNull(app.activity.findViewById(R.id.param_ajout_login));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Veuillez saisir votre identifiant avant d'effectuer la mise à jour des compilations",
                AppStart.dialogText());
        assertTrue(app.activity.dossierStockage.isDirectory());
    }

    @Test
    public void startBeforeStoragePermissionAsksForIt() {
        // Built without AppStart, so no permission is granted and the storage folder cannot be
        // created.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(activity.dossierStockage);
        assertTrue(ShadowToast.showedToast("Erreur lors de la création des dossiers - Accès SDCard ?"));
        LinearLayout entete = activity.findViewById(R.id.enteteLayout);
        // The last child of the header carries the request to grant access.
        assertTrue(((TextView) entete.getChildAt(entete.getChildCount() - 1)).getText().toString().startsWith("Merci d'autoriser"));
    }

    @Test
    public void startWithStoredTeacherShowsHome() throws Exception {
        // The first start stores dupont in .profs.txt. It is then destroyed, so the second start
        // has to read the teacher back from that file.
        AppStart.home("dupont", "secret", 12).controller.pause().stop().destroy();
        AppStart app = AppStart.start();

        assertEquals(0, app.activity.numAffiche);
        assertEquals(12, app.activity.profDefaut.getNumero());
        // The stored teacher starts on home screen 0 as the default, at spinner position 0.
        assertEquals(0, ((android.widget.Spinner) app.activity.findViewById(R.id.prof_selection)).getSelectedItemPosition());
    }
}

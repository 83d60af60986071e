package com.syririx.chingprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithoutTeacherShowsParametersAndAsksForLogin() throws Exception {
        AppStart app = AppStart.start();

        assertEquals(6, app.activity.numAffiche);
        assertNotNull(app.activity.findViewById(R.id.param_ajout_login));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Veuillez saisir votre identifiant avant d'effectuer la mise à jour des compilations",
                AppStart.dialogText());
        assertTrue(app.activity.dossierStockage.isDirectory());
    }

    @Test
    public void startWithStoredTeacherShowsHome() throws Exception {
        AppStart.home("dupont", "secret", 12).controller.pause().stop().destroy();
        AppStart app = AppStart.start();

        assertEquals(0, app.activity.numAffiche);
        assertEquals(12, app.activity.profDefaut.getNumero());
        assertEquals(0, ((android.widget.Spinner) app.activity.findViewById(R.id.prof_selection)).getSelectedItemPosition());
    }
}

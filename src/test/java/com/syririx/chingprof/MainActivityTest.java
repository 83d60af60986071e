package com.syririx.chingprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithoutTeacherShowsParametersAndAsksForLogin() {
        AppStart app = AppStart.start();

        assertEquals(6, app.activity.numAffiche);
        assertNotNull(app.activity.findViewById(R.id.param_ajout_login));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Veuillez saisir votre identifiant avant d'effectuer la mise à jour des compilations",
                ((TextView) dialog.findViewById(R.id.tvId)).getText().toString());
        assertTrue(app.activity.dossierStockage.isDirectory());
    }
}

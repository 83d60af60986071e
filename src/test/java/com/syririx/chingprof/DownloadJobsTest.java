/*
 * Robolectric tests that drive MainActivity through AppStart against ServerStub, covering these
 * flows: adding a teacher, downloading the compilation list and its PDFs, the compilation detail
 * and PDF viewer, the QR codes and the QCM layout. Each test starts the app afresh and moves
 * between screens by clicking views, or by setting numAffiche and calling pc.affiche(). It then
 * relies on AppStart.waitFor, which idles the main looper and sleeps in real time, until a file,
 * field or dialog shows the result of work done in the background. The numAffiche values the tests
 * check name the screens: 1 list, 2 sheet, 11 detail, 111 PDF viewer, 5 QCM, 7 QR code.
 */
package com.syririx.chingprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @Test
    public void addTeacherStoresSelectsAndListsIt() throws Exception {
        AppStart app = AppStart.start();
        app.addTeacher("Dupont", "secret", 12);

        // addTeacher has already waited for profDefaut to become teacher 12. The identifier typed
        // as "Dupont" is stored in lower case, and the timezone, which the form never asks for, is
        // still filled in.
        assertEquals("Le professeur a été ajouté", ShadowToast.getTextOfLatestToast());
        assertEquals("dupont", app.activity.profDefaut.getIdentifiant());
        assertEquals("Europe/Paris", app.activity.profDefaut.getTimezone());
        assertEquals(1, ((LinearLayout) app.activity.findViewById(R.id.param_profs_login)).getChildCount());
        // The first line of .profs.txt holds the identifier, number, password and timezone joined
        // by '#'; HomeServiceMenuTest reads the same format back after a removal.
        assertEquals("dupont#12#secret#Europe/Paris",
                Files.readAllLines(new File(app.activity.dossierStockage, ".profs.txt").toPath()).get(0));
        // the app authenticates by the login in the address; it sends no built-in bearer
        assertTrue(ServerStub.log.stream().anyMatch(l -> l.matches("request GET .*chingprof-dupont-secret-identification.txt HTTP/1.1")));
    }

    @Test
    public void emptyLoginOrWrongPasswordAddsNoTeacher() throws Exception {
        AppStart app = AppStart.start();
        // Starts() left the parameters screen showing with an empty login field, so this click
        // goes to the empty-login branch.
        app.click(R.id.param_ajout_ok);
        assertEquals("Veuillez saisir l'identifiant du professeur", ShadowToast.getTextOfLatestToast());
        // The absence of .profDownload.txt shows that no download was started for the empty login.
        assertFalse(new File(app.activity.dossierStockage, ".profDownload.txt").exists());

        ((TextView) app.activity.findViewById(R.id.param_ajout_login)).setText("dupont");
        ((TextView) app.activity.findViewById(R.id.param_ajout_mot_passe)).setText("faux");
        app.click(R.id.param_ajout_ok);
        // The identification check runs in the background, so the test polls until the error
        // dialog appears rather than asserting right after the click.
        AppStart.waitFor(() -> AppStart.dialogText().startsWith("Erreur d'Identifiant"));
        assertTrue(app.activity.profDefaut.isVide());
    }

    /**
     * Reads pixel (2, 2) of the view's background bitmap. This throws ClassCastException when the
     * background is not a BitmapDrawable.
     */
    static int color(android.view.View v) {
        return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(2, 2);
    }

    /**
     * Samples the same pixel from the decoded resource, so equal results mean the view was given
     * that drawable as its background.
     */
    static int color(AppStart app, int drawable) {
        return BitmapFactory.decodeResource(app.activity.getResources(), drawable).getPixel(2, 2);
    }

    @Test
    public void compilationListDownloadsListAndEveryPdf() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        app.click(R.id.accueil_compilation);
        // Screen 1 is the compilation list, which shows a prompt to refresh until a list has been
        // fetched.
        assertEquals(1, app.activity.numAffiche);
        LinearLayout message = app.activity.findViewById(R.id.compilation_liste_message);
        assertEquals("Actualisez la liste des compilations du professeur", ((TextView) message.getChildAt(0)).getText().toString());

        app.click(R.id.compilation_liste_actualise);
        File stock = app.activity.dossierStockage;
        // Four compilations, each of which must have both a -1.pdf and a -2.pdf file. The wait
        // ends only when all eight files exist.
        String[] pdfs = {"compil-101-1700000000-1700000100-1700000200", "compil-102-1700000000-1700000300-1700000400",
                "compil-103-1700000000-1700000500-1700000600", "compil-201-1600000000-1600000100-1600000200"};
        AppStart.waitFor(() -> {
            for (String p : pdfs)
                if (!new File(stock, p + "-1.pdf").exists() || !new File(stock, p + "-2.pdf").exists())
                    return false;
            return true;
        });
        LinearLayout list = app.activity.findViewById(R.id.compilation_liste_view);
        // Only three of the four compilations show: the list is filtered by the class spinner, and
        // the fourth appears alone once position 1 is selected below.
        assertEquals(3, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Fractions"));
        // Each row's background is one of the compilation_N drawables, and the three rows here get
        // three different ones.
        assertEquals(color(app, R.drawable.compilation_2), color(list.getChildAt(0)));
        assertEquals(color(app, R.drawable.compilation_0), color(list.getChildAt(1)));
        assertEquals(color(app, R.drawable.compilation_1), color(list.getChildAt(2)));

        ((Spinner) app.activity.findViewById(R.id.compilation_liste_classe_select)).setSelection(1);
        // Spinner selection reaches the app through a posted callback, so the test waits until
        // classeActuelle follows before reading the list again.
        AppStart.waitFor(() -> app.activity.profCompilation.classeActuelle == 1);
        list = app.activity.findViewById(R.id.compilation_liste_view);
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Équations"));
        assertEquals(color(app, R.drawable.compilation_3), color(list.getChildAt(0)));
    }

    /** Teacher dupont added, list refreshed and every PDF downloaded: the list screen (1). */
    static AppStart openCompilations() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        app.refreshList();
        ProfCompilation pc = app.activity.profCompilation;
        // An empty listeCompilFichier together with the last compilation's -2.pdf on disk is taken
        // as the sign that every download has finished.
        AppStart.waitFor(() -> pc.liste != null && !pc.liste.isEmpty() && pc.listeCompilFichier.isEmpty()
                && new File(app.activity.dossierStockage, pc.liste.get(pc.liste.size() - 1).getNomFichier() + "-2.pdf").exists());
        return app;
    }

    static String text(AppStart app, int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void compilationDetailShowsDatesAndSwitchesPublication() throws Exception {
        AppStart app = openCompilations();
        ((LinearLayout) app.activity.findViewById(R.id.compilation_liste_view)).getChildAt(0).performClick();
        AppStart.idle();
        // Clicking a row opens screen 11, the detail of that compilation.
        assertEquals(11, app.activity.numAffiche);
        assertEquals("Fractions", text(app, R.id.compilation_titre));
        assertEquals("14/11/2023 23:13:20", text(app, R.id.compilation_date_enonce));
        assertEquals("18/05/2033 05:33:20", text(app, R.id.compilation_date_correction));
        // The exercise grid fills asynchronously. Before switching to internet mode, exercise 1 is
        // grey.
        AppStart.waitFor(() -> app.activity.compilAff.mGrid.getChildCount() == 3);
        assertEquals(color(app, R.drawable.classeconnecte_exercice_gris), color(app.activity.compilAff.mGrid.getChildAt(1)));
        // Checks that each of the three buttons lies fully inside the window width and is at least
        // 80 px wide, so none is clipped.
        int screen = app.activity.getWindow().getDecorView().getWidth();
        for (int id : new int[]{R.id.compilation_pdf_enonce, R.id.compilation_pdf_correction, R.id.compilation_internet}) {
            int[] at = new int[2];
            android.view.View button = app.activity.findViewById(id);
            button.getLocationOnScreen(at);
            assertTrue(at[0] >= 0 && at[0] + button.getWidth() <= screen && button.getWidth() >= 80);
        }

        // Internet mode rebuilds the grid with publication colours: green for exercise 0 and
        // orange for exercise 1.
        app.click(R.id.compilation_internet);
        AppStart.waitFor(() -> app.activity.compilAff.internet && app.activity.compilAff.mGrid.getChildCount() == 3);
        GridView grid = app.activity.compilAff.mGrid;
        int vert = color(app, R.drawable.classeconnecte_exercice_vert), orange = color(app, R.drawable.classeconnecte_exercice_orange);
        assertEquals(vert, color(grid.getChildAt(0)));
        assertEquals(orange, color(grid.getChildAt(1)));

        // Tapping the orange exercise publishes it. The cell turns green and getExo(1).publie
        // becomes true.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppStart.waitFor(() -> color(grid.getChildAt(1)) == vert);
        assertTrue(app.activity.compilAff.compil.getExo(1).publie);

        // Toggling again builds a new GridView, so the test waits for a different instance.
        // Exercise 1 is still green, which shows that the publication was kept.
        app.click(R.id.compilation_internet);
        AppStart.waitFor(() -> app.activity.compilAff.mGrid != grid && app.activity.compilAff.mGrid.getChildCount() == 3);
        assertEquals(vert, color(app.activity.compilAff.mGrid.getChildAt(1)));
    }

    @Test
    public void sheetScreenShowsAfternoonDateAndTitleBelowCompleteButton() throws Exception {
        AppStart app = openCompilations();
        java.util.Calendar afternoon = java.util.Calendar.getInstance();
        afternoon.set(2030, java.util.Calendar.JANUARY, 15, 15, 30, 0);
        // setEnonceDate takes seconds as a string. Calendar.set leaves the current milliseconds in
        // place, and the division by 1000 drops them.
        app.activity.profCompilation.liste.get(0).setEnonceDate("" + afternoon.getTimeInMillis() / 1000);
        // Opens sheet screen 2 for compilation 0 directly, without clicking through the list.
        app.activity.numCompil = 0;
        app.activity.numAffiche = 2;
        app.activity.pc.affiche();
        AppStart.idle();

        // The status shows the date as day/month/two-digit year and a 24-hour time, so an
        // afternoon time stays at 15:30 and is not written as 03:30.
        assertTrue(text(app, R.id.statusCompilation).contains("(15/01/30 à 15:30)"));
        // no sheet of the compilation is downloaded yet: the button to complete them shows above the title
        android.view.View complete = app.activity.findViewById(R.id.compilationIncompleteId);
        assertEquals("Compléter le téléchargement", ((TextView) complete).getText().toString());
        // The title's top must be at or below the button's bottom, meaning the button is laid out
        // above the title.
        assertTrue(app.activity.findViewById(R.id.titreCompilationtId).getTop() >= complete.getBottom());
    }

    @Test
    public void pdfShowsInViewerAndNonPdfGoesBackToList() throws Exception {
        AppStart app = openCompilations();
        ((LinearLayout) app.activity.findViewById(R.id.compilation_liste_view)).getChildAt(2).performClick();
        // The third row's statement opens viewer screen 111, which loads all three pages of the
        // PDF.
        app.click(R.id.compilation_pdf_enonce);
        assertEquals(111, app.activity.numAffiche);
        assertEquals(3, ((PDFView) app.activity.findViewById(R.id.pdfView)).getPageCount());

        app.activity.onBackPressed();
        assertEquals(11, app.activity.numAffiche);
        // Overwrites the correction PDF with bytes that are not a PDF, to reach the viewer's
        // load-failure path.
        Files.write(new File(app.activity.dossierStockage, app.activity.compilAff.compil.getNomFichier() + "-2.pdf").toPath(),
                "pas un PDF".getBytes());
        app.click(R.id.compilation_pdf_correction);
        assertEquals("Erreur dans le chargement du PDF", ShadowToast.getTextOfLatestToast());
        // On a load failure the app shows a toast and goes to list screen 1, not back to detail
        // screen 11.
        assertEquals(1, app.activity.numAffiche);
    }

    @Test
    public void qrCodesUpdateThenCycleOnTap() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        app.click(R.id.accueil_qrcode_classe_connecte);
        // Screen 7 is the QR code screen. Until it is updated, it shows a dialog asking for an
        // update.
        assertEquals(7, app.activity.numAffiche);
        assertEquals("Veuillez mettre à jour le QrCode de l'enseignant", AppStart.dialogText());

        app.click(R.id.qrcode_update);
        ImageView png = app.activity.findViewById(R.id.qrcode_png);
        AppStart.waitFor(() -> png.getDrawable() != null);
        // After the update, the centre pixel of the QR image is opaque black and the explanation
        // says there is no time limit.
        assertEquals(0xFF000000, ((BitmapDrawable) png.getDrawable()).getBitmap().getPixel(48, 48));
        assertTrue(text(app, R.id.qrcode_explication).contains("Aucune limite de temps"));

        app.click(R.id.qrcode_png);
        // One tap switches to the next code: the same pixel becomes another opaque colour and the
        // text gives a one-minute limit.
        assertEquals(0xFF0D47A1, ((BitmapDrawable) png.getDrawable()).getBitmap().getPixel(48, 48));
        assertTrue(text(app, R.id.qrcode_explication).contains("1 minute"));
    }

    @Test
    public void qcmUpdateWritesEachSheetLayout() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        app.click(R.id.accueil_qcm);
        assertEquals(5, app.activity.numAffiche);
        app.click(R.id.qcm_update);
        File layout = new File(app.activity.dossierStockage, "qcm_1234567.txt");
        AppStart.waitFor(layout::exists);
        // The stored layout must equal the stub's server file with its surrounding whitespace
        // trimmed. The relative path is resolved against the test's working directory.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/dupont/qcm/1234567.txt").toPath())).trim(),
                new String(Files.readAllBytes(layout.toPath())));
    }

    @Test
    public void missingPdfShowsItsErrorAndOkRefreshesTheList() throws Exception {
        // Teacher martin's data on the stub leads to the missing-sheet dialog when the list is
        // refreshed.
        AppStart app = AppStart.home("martin", "craie", 27);
        app.refreshList();
        AppStart.waitFor(() -> AppStart.dialogText().equals("La feuille d'exercices n'existe pas. Mettre à jour la liste?."));
        // Some of martin's PDFs still download even though the dialog reports a missing sheet.
        assertTrue(new File(app.activity.dossierStockage, "compil-301-1700000000-1700000700-1700000800-2.pdf").exists());
        // The list is stored in .compilation-<number>.txt. Deleting it first makes its
        // reappearance the proof that OK fetches the list again.
        File liste = new File(app.activity.dossierStockage, ".compilation-27.txt");
        assertTrue(liste.delete());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        AppStart.waitFor(liste::exists);
    }
}

/*
 * Builds synthetic photos of a filled QCM sheet with OpenCV, hands one to the camera through
 * CAMERA_IMAGE_PROPERTY, and checks scanning, scoring and the lookup of stored scans. sheet draws
 * four corner marks, the sheet code in two bands of 11 px bit squares, light answer boxes for four
 * exercises of three options, and the ticks. It then turns the image a quarter, writes it to a
 * temporary PNG and sets the property. noCamera clears the property after each test so that no
 * later test is fed the file.
 */
package com.syririx.chingprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QcmScanTest {
    static final int DELTA_H = 1200;
    /**
     * Worked values: HEIGHT is about 8.42, WIDTH about 25.26 and DELTA_X about 16.84 pixels.
     */
    static final double HEIGHT = 0.00935714 * 900, WIDTH = HEIGHT * 3, DELTA_X = HEIGHT * 2;
    static final Scalar BLACK = new Scalar(0, 0, 0), WHITE = new Scalar(255, 255, 255);

    @After
    public void noCamera() {
        System.clearProperty(CameraBridgeViewBase.CAMERA_IMAGE_PROPERTY);
    }

    static void square(Mat m, double x, double y, double side, Scalar color) {
        // The far corner is at side - 1 because rectangle includes both corners, and thickness -1
        // fills the square.
        Imgproc.rectangle(m, new Point(x, y), new Point(x + side - 1, y + side - 1), color, -1);
    }

    /** A mark whose bottom-left corner is (x, y): three nested squares. */
    static void mark(Mat m, double x, double y) {
        // The squares are nested and centred: 10.5 + 27 + 10.5 = 48 and 19.5 + 9 + 19.5 = 48.
        square(m, x, y - 47, 48, BLACK);
        square(m, x + 10.5, y - 36.5, 27, WHITE);
        square(m, x + 19.5, y - 27.5, 9, BLACK);
    }

    /** Top-left corner of the answer box that traitement reads for option o of exercise e (qcm/1234567.txt). */
    static Point box(int e, int o) {
        // For example, exercise 0, option 0 gives x = 100 + 270 - 25.26 ≈ 344.7 and y = 100 + 300
        // - 50.5 ≈ 349.5.
        return new Point(100 + (0.3 + 0.15 * o) * 900 - WIDTH, 100 + (0.25 + 0.15 * e) * DELTA_H - 2 * WIDTH);
    }

    /**
     * The photo of a filled sheet: drawn in the frame that traitement warps to (1100 wide, marks'
     * corners at 100 and 999 across, 100 and DELTA_H + 99 down), then turned a quarter.
     */
    static void sheet(long code, boolean marks, int[][] ticks) throws Exception {
        sheet(code, marks, ticks, BLACK, null);
    }

    /** As above, the ticks in the given colour and, when frame is given, each box's edge in that colour. */
    static void sheet(long code, boolean marks, int[][] ticks, Scalar tick, Scalar frame) throws Exception {
        // 1400 rows by 1100 columns on a white background, leaving room for the marks and bands.
        Mat m = new Mat(DELTA_H + 200, 1100, CvType.CV_8UC3, WHITE);
        if (marks) {
            mark(m, 100, 100);
            mark(m, 999, 100);
            mark(m, 100, DELTA_H + 99);
            mark(m, 999, DELTA_H + 99);
        }
        // The same code is drawn in both bands, just above the top and bottom marks.
        for (double y0 : new double[] {100 - HEIGHT * 0.4, DELTA_H + 99 - HEIGHT * 0.4})
            for (int a = 0; a < 15; a++)
                for (int b = 0; b < 2; b++)
                    if ((code >> (29 - a - (1 - b) * 15) & 1) == 1)
                        square(m, 100 + DELTA_X * 3.1 + a * DELTA_X - 1, y0 - b * DELTA_X - HEIGHT - 1, 11, BLACK);
        for (int[] t : ticks)
            square(m, box(t[0], t[1]).x + 19, box(t[0], t[1]).y + 19, 38, tick);
        for (int e = 0; e < 4; e++)
            for (int o = 0; o < 3; o++) {
                Point c = box(e, o);
                // Every box gets a faint grey outline inset 5 px. The optional frame is drawn on
                // the box's own edge, 3 px thick.
                Imgproc.rectangle(m, new Point(c.x + 5, c.y + 5), new Point(c.x + 3 * WIDTH - 5, c.y + 3 * WIDTH - 5), new Scalar(235, 235, 235), 2);
                if (frame != null)
                    Imgproc.rectangle(m, new Point(c.x, c.y), new Point(c.x + 3 * WIDTH - 1, c.y + 3 * WIDTH - 1), frame, 3);
            }
        Mat photo = new Mat();
        // After the counterclockwise turn the photo is 1100 rows by 1400 columns.
        // pictureWithoutMarksGivesNoResult checks that width in the camera image.
        Core.rotate(m, photo, Core.ROTATE_90_COUNTERCLOCKWISE);
        File file = File.createTempFile("qcm", ".png");
        file.deleteOnExit();
        Imgcodecs.imwrite(file.getAbsolutePath(), photo);
        System.setProperty(CameraBridgeViewBase.CAMERA_IMAGE_PROPERTY, file.getAbsolutePath());
    }

    @Test
    public void filledSheetIsScoredAndCheckedByItsCode() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        // Asserts that OpenCV's native library loads before sheet draws with it.
        assertTrue(OpenCVLoader.initDebug());
        // exercise, option: right, wrong, right (8 points), none ticked
        sheet(1234567, true, new int[][] {{0, 1}, {1, 2}, {2, 2}});
        app.click(R.id.accueil_qcm);
        app.click(R.id.qcm_update);
        // Screen 51 shows the result once the downloaded layout has been applied to the camera
        // image.
        AppStart.waitFor(() -> app.activity.numAffiche == 51);

        assertEquals("Score\n3", ((TextView) app.activity.findViewById(R.id.score)).getText().toString());
        assertNotNull(((ImageView) app.activity.findViewById(R.id.scanImg)).getDrawable());
        File stock = app.activity.dossierStockage;
        // The scan is saved as two JPEG files named after the sheet code.
        assertTrue(new File(stock, "chingqcm-1234567-1.jpg").exists() && new File(stock, "chingqcm-1234567-2.jpg").exists());

        // From here on the camera gets no file.
        System.clearProperty(CameraBridgeViewBase.CAMERA_IMAGE_PROPERTY);
        app.click(R.id.scalLayout);
        assertNotNull(app.activity.findViewById(R.id.myView));
        app.click(R.id.qcm_check);
        assertEquals(52, app.activity.numAffiche);
        EditText number = app.activity.findViewById(R.id.qcmcheck_number);
        number.setText("1234567");
        // Enter on the number field looks up the scans stored under that code and shows both
        // images.
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNotNull(((ImageView) app.activity.findViewById(R.id.qcmcheck_imageA)).getDrawable());
        assertNotNull(((ImageView) app.activity.findViewById(R.id.qcmcheck_imageB)).getDrawable());
        number.setText("7654321");
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A code with no stored scan only shows a toast.
        assertEquals("No", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pencilTicksInGreyFramedBoxesAreScored() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        Scalar pencil = new Scalar(150, 150, 150);
        // Grey pencil ticks inside boxes with a slightly lighter grey frame must still give the
        // same score as black ticks.
        sheet(1234567, true, new int[][] {{0, 1}, {1, 2}, {2, 2}}, pencil, new Scalar(155, 155, 155));
        app.click(R.id.accueil_qcm);
        app.click(R.id.qcm_update);
        AppStart.waitFor(() -> app.activity.numAffiche == 51);
        assertEquals("Score\n3", ((TextView) app.activity.findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void pictureWithoutMarksGivesNoResult() throws Exception {
        AppStart app = AppStart.home("dupont", "secret", 12);
        sheet(1234567, false, new int[][] {{0, 1}});
        app.click(R.id.accueil_qcm);
        app.click(R.id.qcm_update);
        AppStart.waitFor(() -> new File(app.activity.dossierStockage, "qcm_1234567.txt").exists()
                && app.activity.qcmMaster.myCamera.initImg != null && app.activity.qcmMaster.myCamera.initImg.cols() == DELTA_H + 200);
        // Real time and looper idling give any pending processing the chance to finish before the
        // test checks that the screen stayed at 5 and no scan was saved.
        Thread.sleep(500);
        AppStart.idle();
        assertEquals(5, app.activity.numAffiche);
        assertFalse(new File(app.activity.dossierStockage, "chingqcm.jpg").exists());
        app.activity.onBackPressed();
    }
}

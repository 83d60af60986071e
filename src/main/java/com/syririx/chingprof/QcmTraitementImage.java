/*
 * Grades a photographed multiple-choice sheet with OpenCV. traitement finds four nested square
 * marks in the edge image from subTraitement, warps the sheet onto a fixed frame, and reads a
 * 30-bit sheet code twice, once near the bottom marks and once near the top marks. The code names
 * a layout file that lectureInfo parses into exercises of answer boxes. Each box is measured, the
 * darkest marked box of an exercise is taken as the pupil's choice, and matching choices add their
 * points to qcmMaster.score. Annotated images go to qcmMaster.dossierStockage through
 * enregistreImage; a code mismatch or missing layout posts a Message with arg1 102 or 103 to
 * qcmMaster.handler and returns the input photo.
 */
package com.syririx.chingprof;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class QcmTraitementImage {

    private static final String TAG = "TraitementImage";

    QcmMaster qcmMaster ;
    MainActivity parent ;
    MyLog mLog ;
    Bitmap bitmapPhotoCopie ;
    Bitmap bitmapPhotoOrig ;
    List<Point> startCoords ;
    /**
     * When true, traitement also saves intermediate images (chingqcm-0, -2, -3, -5, -6, -7, and
     * one per contour tried in each answer box) next to the final ones.
     */
    boolean debug = false ;
    int median =  6 ;
    int gaussianOne = 0 ;
    float gaussianTwo = 7f ;
    int cannyOne = 70 ;
    int cannyTwo = 10 ;
    int dilate = 4 ;
    /**
     * Set to true only at the end of a traitement run that computed a score; nothing here resets
     * it.
     */
    boolean fin = false ;


    /**
     * Reads parent from qcmMaster, so qcmMaster.parent must already be set when this runs; the
     * logger is tied to that activity.
     */
    public QcmTraitementImage(QcmMaster qcmMaster)  {
        this.qcmMaster = qcmMaster ;
        this.parent = qcmMaster.parent ;
        mLog = new MyLog(TAG,parent) ;

    }

    /**
     * Expects a 3-channel BGR image. It converts into a new Mat and applies Canny with hysteresis
     * thresholds 100 and 175, so the caller's image is left unchanged and the result holds only 0
     * or 255.
     */
    public Mat subTraitement( Mat image ) {

        Mat edges = new Mat() ;

        double minVal = 100.0 ;
        double maxVal = 175.0 ;
        Imgproc.cvtColor(image, edges, Imgproc.COLOR_BGR2GRAY);
        Imgproc.Canny(edges, edges, minVal, maxVal );
        return edges ;
    }

    public Mat traitement( Mat photoOrig ) {

        Mat pointes = subTraitement(photoOrig) ;

        mLog.v("____ traitementMat : " + pointes.width() + " " + pointes.height() ) ;

        // Trouve les contours
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        // RETR_TREE keeps the full nesting: hierarchy is one row with one column per contour, each
        // entry holding next, previous, first-child and parent indices, the parent being -1 at top
        // level.
        Imgproc.findContours(pointes, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_TC89_KCOS);
        List<Integer> goodC = new ArrayList<>() ; // indices des contours des marques

        // Cherche les marques : contours imbriqués sur 5 niveaux avec les bons rapports d'aires
        if( hierarchy.rows() != 0) {
            int[] child = new int[hierarchy.cols()];
            for (int i = 0; i < hierarchy.cols(); i++) {
                child[i] = 0;
                double areas[] = new double[6] ;
                int j = i ;
                // For a contour that has a parent, this climbs up to five ancestors, storing its
                // own area in areas[0] and the k-th ancestor's in areas[k]; j ends on the fifth
                // ancestor, the outer square of a candidate mark.
                if (hierarchy.get(0, i)[3] >= 0) {
                    areas[0] = Imgproc.contourArea(contours.get(i), false);
                    j = i;
                    while (hierarchy.get(0, j)[3] >= 0 && child[i] < 5) {// remonte les parents successifs
                        j = (int) hierarchy.get(0, j)[3];
                        child[i]++;
                        areas[child[i]] = Imgproc.contourArea(contours.get(j));

                    }
                }
                // Only chains reaching five ancestors are tested, comparing every other level:
                // areas 100, 1000 and 3125 at levels 1, 3 and 5 give r1 = 0.1 and r2 = 0.32, both
                // within 0.06, so the outer index j is kept.
                if (child[i] == 5) {
                    double r1 = areas[1] / areas[3];
                    double r2 = areas[3] / areas[5];
                    mLog.v("marque trouvé " + areas[0] + " " + areas[1] + " " + areas[2] + " " + areas[3] + " " + areas[4] + " " + areas[5] + " - " + r1 + " ; " + r2) ;
                    if (Math.abs(r1 - 0.1) < 0.06f && Math.abs(r2 - 0.32) < 0.06f) {
                        mLog.v("marque : oui");
                        goodC.add(j);
                    } else {
                        mLog.v("marque : non");
                    }
                }
            }
        }
        // Il faut exactement quatre marques, sinon erreur
        if( goodC.size() != 4 ) {
            // No Message is posted in this case, unlike the code and layout failures below, and
            // fin is left as it was.
            mLog.v("Pas trouvé " + goodC.size() ) ;
                return photoOrig;

        }

        mLog.v("YESYESYESYESY") ;

        // Trouve les points coins
        List<Point> lpoint = new ArrayList<>() ;
        // For each mark, picks the contour point with the largest x+y (its corner farthest toward
        // the bottom-right of the photo) by minimising -x-y; on ties the first point found stays.
        for( int k=0; k<4 ; k++) {
            Point[] p1 = contours.get(goodC.get(k)).toArray();
            double xCoin = 0 ;
            double yCoin = 0 ;
            double dm = 999999999.0 ;
            for (int i = 0; i < p1.length; i++) {
                if ((-p1[i].x - p1[i].y) < dm) {
                    dm = (-p1[i].x - p1[i].y);
                    xCoin = p1[i].x;
                    yCoin = p1[i].y;
                }
            }
            lpoint.add( new Point(xCoin, yCoin) );
        }


        if( debug ) {
            Mat orig = photoOrig.clone();

            for( int i=0 ; i<lpoint.size() ; i++) {
                Imgproc.circle( orig, lpoint.get(i), 15, new Scalar(1.0, 0.0, 0.0, 0.0));
            }
            enregistreImage( "chingqcm-0.jpg", orig ) ;
        }


        // After sorting by x, lpoint[0..1] are the two left corners and lpoint[2..3] the two right
        // ones.
        Collections.sort(lpoint, new Comparator<Point>() {
            @Override
            public int compare(Point m1, Point m2) {
                if( m1.x<m2.x ) return -1 ;
                if( m1.x>m2.x ) return 1 ;
                return 0 ;
            }
        });

        // mc gets, in order, the left corner with larger y, left with smaller y, right with larger
        // y, right with smaller y. dstMat maps them to (100,100), (999,100), (100,deltaH+99) and
        // (999,deltaH+99), so the photo's left side becomes the top row of the warped sheet.
        List<Point> mc = new ArrayList<>() ;

        if( lpoint.get(0).y < lpoint.get(1).y ) {
            mc.add( 0, lpoint.get(1));
            mc.add( 1, lpoint.get(0));
        } else {
            mc.add( 0, lpoint.get(0));
            mc.add( 1, lpoint.get(1));
        }

        if( lpoint.get(2).y < lpoint.get(3).y ) {
            mc.add(2, lpoint.get(3));
            mc.add(3, lpoint.get(2));
        } else {
            mc.add(2, lpoint.get(2));
            mc.add(3, lpoint.get(3));
        }

        MatOfPoint2f srcMat = new MatOfPoint2f( mc.get(0), mc.get(1), mc.get(2), mc.get(3)) ;

        int scale = 900 ;

        // deltaH keeps the sheet's proportions: the destination spans about 900 pixels from mc[0]
        // to mc[1], and deltaH is 900 times the x-span over the y-span of the mc[0]-mc[3]
        // diagonal. Spans of 600 and 800 give deltaH 675 and hauteur 875.
        int deltaH = (int)( scale * Math.abs(( mc.get(3).x - mc.get(0).x ) /
                ( mc.get(3).y - mc.get(0).y ))) ;

        // Slope between mc[1] and mc[2] in the photo; it selects the box layout below.
        double dxdy = (mc.get(2).y - mc.get(1).y) /
                ( mc.get(2).x - mc.get(1).x )  ;

        int hauteur = deltaH + 200 ;

        double width ;
        double height ;
        double deltaX ;
        int seuilAire ;

        // Above 0.35 the small layout is used: height about 8.42, width 25.26, deltaX 16.84, and
        // seuilAire 2000, under a box area of about (3*25.26)^2 = 5742. Otherwise height is 19,
        // width 38, deltaX 38 and seuilAire 10000, under 114^2 = 12996. Either way the box outline
        // itself cannot be picked as the mark.
        if( dxdy > 0.35 ) {
            mLog.v("qqqqqqqq 2 colonne" ) ;
            height = 0.00935714 * scale ;
            width = height * 3.0 ;
            seuilAire = 2000 ;

        } else {
            mLog.v("qqqqqqqq 1 colonne" ) ;
            height = 0.0211111111 * scale ;
            width = height * 2.0 ;
            seuilAire = 10000 ;

        }
        deltaX = height * 2.0 ;

        // The frame leaves about 100 pixels on every side of the 1100 by hauteur output, room that
        // the code cells read above the top row and around the bottom row fall into.
        MatOfPoint2f dstMat = new MatOfPoint2f(
                new Point( 100, 100 ),
                new Point( 999, 100 ),
                new Point( 100, deltaH+100-1 ),
                new Point( 999, deltaH+100-1 )
        );


        // Maps the four mc corners exactly onto the four dstMat points, so every coordinate used
        // below is in warped-sheet pixels.
        Mat warpMat = Imgproc.getPerspectiveTransform(srcMat, dstMat);
        Mat destImage = Mat.zeros(scale + 200 , hauteur, CvType.CV_32FC2);
        // warpPerspective allocates its output as Size(1100, hauteur), that is 1100 columns and
        // hauteur rows of the source type, so the shape and type given to Mat.zeros do not carry
        // over. BORDER_REPLICATE fills pixels falling outside the photo with edge values instead
        // of black.
        Imgproc.warpPerspective( photoOrig, destImage, warpMat, new Size(scale + 200, hauteur),
                Imgproc.INTER_NEAREST, Core.BORDER_REPLICATE);

       // Cloned before any drawing, so it keeps the plain warped sheet that is later saved with
       // only the four frame circles.
       Mat photoCopie = destImage.clone();

        if( debug ) {
            Mat orig = destImage.clone();

            for( int i=0; i< dstMat.rows(); i++ ) {
                double x = dstMat.get(i,0)[0] ;
                double y = dstMat.get(i,0)[1] ;
                Imgproc.circle( orig, new Point(x, y), 10, new Scalar(255.0, 0.0, 0.0),2);
            }
            enregistreImage( "chingqcm-1.jpg", orig ) ;
        }

        Mat destImage2 = new Mat(destImage.rows(), destImage.cols(), destImage.type());

        Point [] pp = dstMat.toArray() ;

        Imgproc.circle( destImage2, pp[0], 1, new Scalar(255.0, 0.0, 0.0), 4);
        Imgproc.circle( destImage2, pp[1], 1, new Scalar(255.0, 0.0, 0.0), 4);
        Imgproc.circle( destImage2, pp[2], 1, new Scalar(255.0, 0.0, 0.0), 4);
        Imgproc.circle( destImage2, pp[3], 1, new Scalar(255.0, 0.0, 0.0), 4);


        // Lecture des codes à partir des points fiduciaires
        List<Scalar> tScal = new ArrayList<Scalar>() ;
        List<Point> points1 = new ArrayList<Point>() ;
        List<Point> points2 = new ArrayList<Point>() ;

        // code du bas

        // coordonnees des points de référence
        double  sX = dstMat.get(2,0)[0] + deltaX * 3.1 ;
        double  sY = dstMat.get(2,0)[1] - height * 0.4 ;
        long codeBas = 0;
        Scalar scalaire ;
        Point p1 ;
        Point p2 ;
        Mat simpleMat ;


        Log.v( "iiiiiii", "iiiiiiii " + sY + " rrrrrrrrrrr " +
                height) ;

        // For each of 15 columns, a reference cell 4*deltaX above the code rows gives paper
        // brightness d0, the sum of the first three channel means; the two code cells at sY and
        // sY-deltaX are compared to it. Rect(p1,p2) orders the corners itself, so p2 lying above
        // p1 is fine, and new Mat(destImage, rect) is a view that throws if the cell leaves the
        // image.
        for( int a=0; a<15 ; a++ ) {
            p1 = new Point( sX + a*deltaX, sY - 4*deltaX ) ;
            p2 = new Point( sX + a*deltaX + height, sY - 4*deltaX - height ) ;

           Log.v( "jjjjjjjjjj",  p1.toString() + " " + p2.toString() ) ;
            simpleMat = new Mat( destImage, new Rect(p1,p2) )  ;
            Scalar moyenne = Core.mean( simpleMat ) ;
            double d0 = moyenne.val[0] + moyenne.val[1] + moyenne.val[2] ;

            for( int b=0; b<2 ; b++ ) {
                p1 = new Point( sX + a*deltaX, sY - b*deltaX ) ;
                p2 = new Point( sX + a*deltaX + height, sY - b*deltaX - height ) ;
                simpleMat = new Mat( destImage, new Rect(p1,p2) )  ;
                moyenne = Core.mean( simpleMat ) ;
                double d1 = moyenne.val[0] + moyenne.val[1] + moyenne.val[2] ;
                Log.v("hhhhhhhhhhhhh " + b + " " + a , ""  + d0 + " " + d1+ " " + (d0/d1)) ;
                scalaire = new Scalar(0.0, 255.0, 0.0) ;
                // case sombre : bit à 1
                if( d1 * 2 < d0 ) {
                    scalaire = new Scalar(255.0, 0.0, 0.0) ;
                    byte x = 1 ;
                    // A cell counts as dark when under half the reference brightness. The row at
                    // sY-deltaX (b=1) fills bits 29 down to 15 and the row at sY (b=0) bits 14
                    // down to 0: a=0,b=1 adds 2^29, a=14,b=0 adds 1. Shift binds looser than
                    // minus, so this equals the parenthesised form used for codeHaut.
                    codeBas += (x << 29 - a - ( 1 - b)*15) ;
                }
                points1.add(p1);
                points2.add(p2);
                tScal.add(scalaire) ;
            }
        }
        Log.v( "code", "codeBas " + codeBas  ) ;

        // code du haut

        // coordonnees des points de référence
        sX = dstMat.get(0,0)[0] + deltaX * 3.1 ;
        sY = dstMat.get(0,0)[1] - height * 0.4 ;

        long codeHaut = 0 ;

        // Same 30-bit layout as the bottom code, but measured from the top-left frame point, with
        // the reference cell deltaX below the code rows instead of above them.
        for( int a=0; a<15 ; a++ ) {
            p1 = new Point( sX + a*deltaX, sY + deltaX ) ;
            p2 = new Point( sX + a*deltaX + height, sY + deltaX - height ) ;

            simpleMat = new Mat( destImage, new Rect(p1,p2) )  ;
            Scalar moyenne = Core.mean( simpleMat ) ;
            double d0 = moyenne.val[0] + moyenne.val[1] + moyenne.val[2] ;

            for( int b=0; b<2 ; b++ ) {
                p1 = new Point( sX + a*deltaX, sY - b*deltaX ) ;
                p2 = new Point( sX + a*deltaX + height,
                        sY - b*deltaX - height ) ;
                Log.v("TraitementImage", "rrrrrrrrr" + p1 + " " + p2) ;
                simpleMat = new Mat( destImage, new Rect(p1,p2) )  ;
                moyenne = Core.mean( simpleMat ) ;
                double d1 = moyenne.val[0] + moyenne.val[1] + moyenne.val[2] ;
                Log.v("hhhhhhhhhhhhh " + b + " " + a , ""  + d0 + " " + d1+ " " + (d0/d1)) ;
                scalaire = new Scalar(0.0, 255.0, 0.0) ;
                if( d1 * 2 < d0 ) {
                    scalaire = new Scalar(255.0, 0.0, 0.0) ;
                    byte x = 1 ;
                    codeHaut += (x << (29 - a - ( 1 - b)*15)) ;
                }
                points1.add(p1);
                points2.add(p2);
                tScal.add(scalaire) ;
            }
        }

        Log.v( "code", "codeHaut " + codeHaut  ) ;

        if( debug ) {
            Mat orig = destImage.clone();

            for( int i=0 ; i<points1.size() ; i++ ) {
                Imgproc.rectangle( orig, points1.get(i), points2.get(i), tScal.get(i), -1 ) ;
            }

            enregistreImage("chingqcm-2.jpg", orig);
        }


        // The codes read near the bottom and the top marks must agree, otherwise arg1 = 102 is
        // sent.
        if( codeBas != codeHaut ) {
            Message message = new Message() ;
            message.arg1 = 102 ;
            qcmMaster.handler.sendMessage(message);

            return photoOrig ;
        }

        Log.v( "code", "ok " + destImage.width() + " " + destImage.height()) ;

        // lecture des info sur le QCM
         List<List<List<Double>>>  listListPoint = lectureInfo(codeBas) ;
        // Each question in the layout must hold at least three numbers, read below as x fraction
        // of the 900-pixel width, y fraction of deltaH, and points.
        if( listListPoint == null || listListPoint.size() == 0 ) {
            Message message = new Message() ;
            message.arg1 = 103 ;
            qcmMaster.handler.sendMessage(message);

            return photoOrig ;
        }


        // Answer marks are searched in a binarised copy: grayscale, 5x5 box blur, then pixels
        // above 160 become 250 and all others 0.
        Mat gray = new Mat() ;
        Imgproc.cvtColor( destImage, gray, Imgproc.COLOR_BGR2GRAY );

        double blurSize = 5.0 ;
        Imgproc.blur( gray, gray, new Size(blurSize, blurSize));

        double seuil = 160.0 ;
        int type = Imgproc.THRESH_BINARY ;
        Imgproc.threshold(gray, gray, seuil, 250.0, type);

        if( debug ) enregistreImage( "chingqcm-3.jpg", gray ) ;

        List<Point> listPointRond = new ArrayList<>() ;
        List<Point> listPointCroix = new ArrayList<>() ;


        int score = 0 ;
        List<Rect> listPointRect = new ArrayList<>() ;
        // photoGrisOrig receives the chosen contours and photoGrisSubtrait the sampled centre
        // squares, both for the debug images only; destImage gets no marks until the final
        // circles.
        Mat photoGrisOrig = destImage.clone();
        Mat photoGrisSubtrait = destImage.clone();
        for( int i=0; i<listListPoint.size() ; i++ ) {
            List<List<Double>> listPoint = listListPoint.get(i);
            // tMax starts at 1.0 and iChoiceMax at -1 for no choice; iBonne and goodChoice start
            // at -2 so an exercise without a correct box never matches an absent choice.
            double tMax = 1.0 ;
            int goodChoice = -2 ;
            int iBonne = -2 ;
            int iChoiceMax = -1 ;
            for( int j=0,jm=listPoint.size() ; j<jm ; j++ ) {
                List<Double> listQuestion = listPoint.get(j);
                // The box is a 3*width square starting width left of and 2*width above the layout
                // point: with width 38, fractions 0.5 and 0.5 and deltaH 675, the point is (550,
                // 437.5) and the box (512, 361, 114, 114).
                double xx = pp[0].x + listQuestion.get(0) * scale - 1 * width;
                double yy = pp[0].y + listQuestion.get(1) * deltaH - 2 * width;
                Log.v("TraitementImage", "llllllllllll exercice " + i + " question " + j + " --- " +
                       width + " 100 " + listQuestion.get(0)) ;
                Rect MatRect = new Rect( (int)xx, (int)yy, (int) (3 * width), (int) (3 * width) ) ;
                listPointRect.add( MatRect ) ;
                Rect MatRectBlanc = new Rect( (int)xx+2, (int)yy+2, (int) (3 * width - 4), (int) (3 * width - 4) ) ;
                // Drawn into gray itself, not a copy, so these frames remain for every later box
                // and for the contour search just below: a 10-pixel band of value 1 with a 2-pixel
                // zero line along its middle.
                Imgproc.rectangle( gray, MatRectBlanc, new Scalar(1.0), 10 ) ;
                Imgproc.rectangle( gray, MatRectBlanc, new Scalar(0.0), 2 );
                simpleMat = new Mat( photoGrisOrig, MatRect ) ;

                // luminosité maximale de la case
                int luminositeMax = 0 ;
                // luminositeMax is the brightest pixel of the box, taken as the truncated mean of
                // its first three channels; the centre brightness is divided by it below.
                for( int k=0 ; k <simpleMat.width() ; k++ ) {
                    for (int l = 0; l <simpleMat.height() ; l++) {
                        double[] pixel = simpleMat.get( l, k ) ;
                        if (luminositeMax < (pixel[0] + pixel[1] + pixel[2])/3.0 ) {
                            luminositeMax = (int)( (pixel[0] + pixel[1] + pixel[2])/3.0 ) ;
                        }
                    }
                }
                Mat photoSubGris = new Mat( gray, MatRect ) ;
                Imgproc.rectangle( photoSubGris, MatRect, new Scalar(0, 0, 0), 20 );

                double ind = 256 ;
                List<MatOfPoint> contoursBis = new ArrayList<>();
                Mat hierarchyBis = new Mat();
                // Contours found in the ROI have coordinates relative to the box's top-left
                // corner, which is why xx and yy are added back below.
                Imgproc.findContours(photoSubGris, contoursBis, hierarchyBis, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);
                hierarchyBis.release() ;

                int indice = -1 ;
                double A = 0.0 ;
                for( int k=0 ; k<contoursBis.size() ; k++ ) {
                    double a = Imgproc.contourArea(contoursBis.get(k));

                    if( debug ) {
                        Mat orig = destImage.clone();

                        Imgproc.drawContours( orig, contoursBis, k,
                                new Scalar( 1, 0, 0 ), 5 );
                        enregistreImage( "chingqcm-a-" + k + ".jpg", orig ) ;
                        mLog.v( "zzzzzzzzzz " + k + " " + a) ;
                    }

                    // Keeps the largest contour whose area is strictly below seuilAire; with none,
                    // indice stays -1 and ind keeps 256.
                    if (a > A && a < seuilAire) {
                        indice = k ;
                        A = a;
                    }
                }
                // A est l'aire du plus grand contour inférieure au seuil
                Log.v("TraitementImage", "zzzzzzzzzzzzz a " + A + " " + indice) ;
                if( indice != -1 ) {
                    // simpleMat is still the view into photoGrisOrig, so this draws into that
                    // clone.
                    Imgproc.drawContours(simpleMat, contoursBis, indice,
                            new Scalar(255, 0, 255), 2);
                    Point [] pointsContour = contoursBis.get(indice).toArray() ;
                    Log.v( "xxxxxxxx", pointsContour.toString()) ;

                    Point p3 = new Point( 0, 0 ) ;
                    Point p4 ;
                    Point p5 = new Point( 0, 0 ) ;
                    Point p6 = new Point( 0, 0 ) ;
                    Point p7 = new Point( 0, 0 ) ;

                    double da = 999999999.0 ;
                    double db = 999999999.0 ;
                    double dc = 999999999.0 ;
                    double dd = 999999999.0 ;
                    // Extreme points of the contour: p3 minimises x+y (top-left), p5 minimises y-x
                    // (top-right), p6 maximises x+y (bottom-right) and p7 minimises x-y
                    // (bottom-left).
                    for( int k=0, km=pointsContour.length ; k<km ; k++ ) {

                        if( da > pointsContour[k].x + pointsContour[k].y ) {
                            da = pointsContour[k].x + pointsContour[k].y ;
                            p3 = pointsContour[k] ;
                        }
                        if( db > - pointsContour[k].x + pointsContour[k].y ) {
                            db = - pointsContour[k].x + pointsContour[k].y ;
                            p5 = pointsContour[k] ;
                        }
                        if( dc > - pointsContour[k].x - pointsContour[k].y ) {
                            dc = - pointsContour[k].x - pointsContour[k].y ;
                            p6 = pointsContour[k] ;
                        }
                        if( dd >  pointsContour[k].x - pointsContour[k].y ) {
                            dd =  pointsContour[k].x - pointsContour[k].y ;
                            p7 = pointsContour[k] ;
                        }

                    }

                    // xD takes the inner x of the two left points, xG the inner x of the two right
                    // points, and yH and yB the larger y of the top and bottom pairs; their
                    // midpoints (xM, yM) give the centre that is sampled.
                    double xD = xx + Math.max(p3.x, p7.x) ;
                    double xG = xx + Math.min(p5.x, p6.x) ;
                    double yH = yy + Math.max(p3.y, p5.y) ;
                    double yB = yy + Math.max(p6.y, p7.y) ;

                    double xM = (xD + xG )/2.0 ;
                    double yM = (yH + yB )/2.0 ;

                    // Half-side of the sampled square: (int)(0.75*height) is 14 pixels in the
                    // one-column layout and 6 in the two-column one.
                    double dimX = (int) (height * 0.75) ;

                    p4 = new Point( xM - dimX, yM - dimX ) ;
                    p5 = new Point( xM + dimX, yM + dimX ) ;

                    // luminosité moyenne au centre de la case
                    simpleMat = new Mat( destImage, new Rect(p4, p5) ) ;
                    Imgproc.rectangle( photoGrisSubtrait, new Rect(p4, p5), new Scalar(1.0, 0.0, 0.0, 0.0), 2 );
                    Scalar moyenne = Core.mean( simpleMat ) ;
                    double[] canaux = moyenne.val ;
                    ind = (canaux[0]+ canaux[1]+ canaux[2])/3.0 ;

                    Log.v(TAG, "gggggeeeee " + i + " " + j + " " + ind + " " + luminositeMax + " | " +
                            xD + " " + xG + " " + yH + " " + yB) ;
                }
                // When luminositeMax stays 0 the ratio is infinite or NaN and fails both tests. A box counts
                // as marked when its centre is below 92% of its brightest level; the darkest such
                // box of the exercise wins.
                double ratio = ind/luminositeMax ;
                // With no contour ind is 256, so the ratio is at least 256/255 and the box is
                // never chosen; luminositeMax 200 with ind 150 gives 0.75 and marks it.
                if( ratio < 0.92 ) {
                    if (ratio < tMax) {
                        tMax = ratio;
                        iChoiceMax = j;
                    }
                }

                // A non-zero third value marks the correct box and is the points it earns. If
                // several questions of one exercise carry one, each gets a circle but only the
                // last sets goodChoice and iBonne. The point (layout x + width/2, layout y -
                // width/2) is the centre of the 3*width box.
                if(  listQuestion.get(2) != 0 ) {
                    // on stocke bonne réponse
                    Point p3 = new Point( pp[0].x + listQuestion.get(0)*scale +
                            width/2.0, pp[0].y + listQuestion.get(1)*deltaH -
                            width/2.0) ;
                    listPointRond.add(p3);
                    goodChoice = listQuestion.get(2).intValue() ;
                    iBonne = j;
                }
            }
            // on stocke la réponse choisie par l'élève
            if (iChoiceMax != -1) {
                // Same centre formula as for the correct box, so the circle lands on the box the
                // pupil marked.
                Point p3 = new Point( pp[0].x + listListPoint.get(i).get(iChoiceMax).get(0)*scale +
                        width/2.0, pp[0].y + listListPoint.get(i).get(iChoiceMax).get(1)*deltaH -
                        width/2.0) ;
                listPointCroix.add(p3);
            }

            // on a trouvé le choix le plus probable de l'élève pour cette exercice
            Log.v(TAG, "gggggggeeeeeeeeeeeeeee " + i + " " + iChoiceMax) ;
            // Points are added only when the darkest marked box is the correct one; an exercise
            // with no box under 0.92 earns nothing.
            if( iBonne == iChoiceMax ) {
                Log.v(TAG, "gggggggggggggeeeeeeeeeeeeAAAAAAAAAA") ;
                score += goodChoice ;
            }

        }

        if( debug ) {
            Mat grayRect = gray.clone();
            for (int i = 0; i < listPointRect.size(); i++) {
                mLog.v("rrrrrrrrrrr " + listPointRect.size());
                Imgproc.rectangle(grayRect, listPointRect.get(i), new Scalar(1, 0, 0, 0), 2);
            }

            enregistreImage("chingqcm-5.jpg", grayRect);
            enregistreImage("chingqcm-6.jpg", photoGrisOrig) ;
            enregistreImage("chingqcm-7.jpg", photoGrisSubtrait) ;
        }

        // Correct boxes get two rings of radius 2*width and 3*width, the chosen box one ring of
        // 2.5*width, all 0.5*width thick, drawn on destImage, which is then saved.
        for( int i=0; i<listPointRond.size() ; i++ ) {
            scalaire = new Scalar(50.0,50.0,255,0) ;
            Imgproc.circle(destImage, listPointRond.get(i),
                    (int)(width*2), scalaire, (int)(0.5*width));
            Imgproc.circle(destImage, listPointRond.get(i),
                    (int)(width*3), scalaire, (int)(0.5*width));
        }
        for( int i=0; i<listPointCroix.size() ; i++ ) {
            scalaire = new Scalar(255.0,100,100,0) ;
            Imgproc.circle(destImage, listPointCroix.get(i),
                    (int)(width*2.5), scalaire, (int)(0.5*width));
        }

        Log.v(TAG, "score : " + score);
        // The score is stored in qcmMaster before the images are written.
        qcmMaster.score = score ;

        for( int i=0; i< dstMat.rows(); i++ ) {
            double x = dstMat.get(i,0)[0] ;
            double y = dstMat.get(i,0)[1] ;
            Imgproc.circle( photoCopie, new Point(x, y), 10, new Scalar(255.0, 0.0, 0.0),2);
        }

        // Each save overwrites any earlier file of the same name; the names built from codeHaut
        // keep one pair of images per sheet code.
        enregistreImage( "chingqcm-1.jpg", photoCopie ) ;
        enregistreImage( "chingqcm-" + codeHaut + "-1.jpg", 
                photoCopie ) ;
        enregistreImage( "chingqcm-" + codeHaut + "-2.jpg", 
                destImage ) ;
        enregistreImage( "chingqcm.jpg", destImage ) ;

        if( debug ) {
            Log.v("ggggggggggggg", "photo") ;
            enregistreImage("chingqcm.jpg", destImage) ;

        }

        fin = true ;

        // Success returns the Canny edge image, while every failure path returns photoOrig itself.
        return pointes ;



    }

    /**
     * Converts the Mat to an ARGB_8888 bitmap of the same size and writes it as JPEG at quality 90
     * into qcmMaster.dossierStockage under name s, replacing any file there. matToBitmap accepts
     * 8-bit Mats of 1, 3 or 4 channels, which covers both the colour frames and the thresholded
     * gray. Errors, including running out of memory, are printed and not passed on, so a failed
     * save does not stop grading.
     */
    private void enregistreImage( String s , Mat aCopier ) {
        Bitmap bmp = Bitmap.createBitmap( aCopier.width(),
                aCopier.height(), Bitmap.Config.ARGB_8888 ) ;
        Utils.matToBitmap( aCopier, bmp ) ;
        File dossier = qcmMaster.dossierStockage ;
        File file = new File(dossier, s ) ;

        try {
            FileOutputStream out = new FileOutputStream(file) ;
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out ) ;
            out.flush();
            out.close();
        } catch( OutOfMemoryError e ) {
            e.printStackTrace();
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }

    // Ordonne les quatre coins selon x+y puis y-x
    private static Point[] sortPoints( Point[] src ) {
        // For (0,0), (10,0), (10,10), (0,10) the sums give result[0] = (0,0) and result[2] =
        // (10,10), and y-x gives result[1] = (10,0) and result[3] = (0,10): top-left, top-right,
        // bottom-right, bottom-left in image coordinates. A point can fill two slots when the four
        // do not form a proper quadrilateral.
        List<Point> srcPoints = new ArrayList<>( Arrays.asList(src) ) ;
        Point[] result = { null , null , null , null } ;

        Comparator<Point> sumComparator = new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y + lhs.x).compareTo(Double.valueOf(rhs.y + rhs.x)) ;
            }
        };
        Comparator<Point> diffComparator = new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y - lhs.x).compareTo(Double.valueOf(rhs.y - rhs.x)) ;
            }
        };

        result[0] = Collections.min(srcPoints, sumComparator) ;
        result[2] = Collections.max(srcPoints, sumComparator) ;
        result[1] = Collections.min(srcPoints, diffComparator) ;
        result[3] = Collections.max(srcPoints, diffComparator) ;

        return result ;
    }

    public void postPhotoBack() {}

    public void postPhoto() {}

    public void actualisePhoto() {}

    /**
     * Loads the layout for a sheet code from qcm_<code>.txt in qcmMaster.dossierStockage and
     * returns null when the file is missing or unreadable. Lines are joined with no separator,
     * then '#' splits exercises, '|' questions and '&' numbers: "0.1&0.2&0|0.1&0.3&2#0.5&0.2&1"
     * gives two exercises, the first holding [0.1,0.2,0] and [0.1,0.3,2].
     */
    public List<List<List<Double>>> lectureInfo( long code ) {
        String code_i = "qcm_" + code + ".txt" ;
        File file = new File(qcmMaster.dossierStockage, code_i ) ;
        if( file.exists() == false ) {
            Log.v(TAG, "Fichier " + code + " inexistant" ) ;
            return null ;
        }


        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.v(TAG, "erreur lecture fichier " + code ) ;

            return  null ;
        }

        String s = text.toString() ;
        String [] ls ;
        // String.split drops trailing empty pieces, so a final '#' adds no exercise. An empty
        // piece elsewhere, as between two adjacent '#', reaches parseDouble and makes the whole
        // result null.
        ls = s.split("#") ;
        List<List<List<Double>>> listListListPoint = new ArrayList<>() ;
        Log.v(TAG, "cccccccccc a " + text.toString() ) ;

        for (int i=0 ; i<ls.length ; i++) {

            List<List<Double>> listListPoint = new ArrayList<>() ;

            String [] ls2 = ls[i].split("\\|") ;
            Log.v(TAG, "cccccccccc b " + ls2.length + " " + ls[i]) ;
            for( int k=0 ; k< ls2.length ; k++ ) {
                Log.v(TAG, "cccccccccccc c" + ls2[k]) ;
                List<Double> listPoint = new ArrayList<>();
                String [] ls3 = ls2[k].split("&") ;
                for( int j=0; j<ls3.length ; j++ ) {
                    Log.v(TAG, "cccccccccc d" + ls3[j]) ;
                    // A malformed or empty token (an empty file yields one) gives null, as an
                    // unreadable file does.
                    Double d ;
                    try {
                        d = Double.parseDouble(ls3[j]) ;
                    } catch( NumberFormatException e ) {
                        return null ;
                    }
                    listPoint.add(d) ;
                }
                listListPoint.add( listPoint ) ;
            }
            listListListPoint.add( listListPoint ) ;

        }

        return listListListPoint ;
    }

}

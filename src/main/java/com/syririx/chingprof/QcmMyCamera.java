/*
 * Connects an OpenCV camera preview to the QCM image processing owned by qcmMaster. The
 * constructor looks up the camera view, registers this object as its frame listener and loads
 * OpenCV; the view is enabled only from mLoaderCallback after a successful load. Each preview
 * frame goes through qcmMaster.tImage.traitement, whose returned Mat is what gets displayed, and
 * once tImage.fin turns true the master is closed on the UI thread. A separate picture callback
 * turns a captured JPEG into tImage.bitmapPhotoOrig, saves it, beeps and calls postPhoto.
 */
package com.syririx.chingprof;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class QcmMyCamera implements CameraBridgeViewBase.CvCameraViewListener2, Camera.PictureCallback
{
	private static final String  TAG = "MyCamera";
	
	MainActivity parent;
	QcmMaster qcmMaster;
	MyLog mLog;
	Camera mCamera;
	
	CameraBridgeViewBase   mOpenCvCameraView;
	private boolean              mIsJavaCamera = true;
	private MenuItem             mItemSwitchCamera = null;
	private Camera.PictureCallback      mPicture;

	int videoWidth = 8000;
	int videoHeight = 6000;
	int imageWidth = 1600;
	int imageHeight = 1200;

	
	
	Mat initImg;
	Mat tmpImg;
	Mat rotImg;

	/**
	 * create must run before resume: when OpenCV is bundled, resume calls the loader callback at
	 * once, and that callback enables mOpenCvCameraView, which create assigns.
	 */
	public QcmMyCamera(QcmMaster qcmMaster)
	{
		
		this.qcmMaster=qcmMaster;
		parent=qcmMaster.parent;
		mLog=new MyLog("QcmMyCamera", parent);
		
        create();
        resume();

	}
	
	 public void resume()
	     {
	         Log.v(TAG,"resume");

	         // initDebug loads the OpenCV library packaged with the app; if that fails, initAsync
	         // asks the OpenCV Manager and mLoaderCallback runs later, otherwise the callback is
	         // called directly with SUCCESS, so both paths enable the view through the same code.
	         if (!OpenCVLoader.initDebug())
	         {
	             Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
	            OpenCVLoader.initAsync("2.4.2", parent,  mLoaderCallback);
	         }
	         else
	         {
	        	 Log.v(TAG,"resume yes");
	             Log.d(TAG, "OpenCV library found inside package. Using it!");
	             mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
	         }
	     }
	 

	 public void create()
	     {
	         Log.v(TAG,"create");
	         
	         Log.v("eeeeeee","aaaaaaaaa "+parent);
	         mOpenCvCameraView = (JavaCameraView)parent.findViewById(R.id.myView);
	         mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
	         mOpenCvCameraView.setCvCameraViewListener(this);
	         Log.v("eeeeeeeeeeeee","bbbbbbbbbbbbbb");
	         mOpenCvCameraView.findFocus();
	         if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) Log.v("eeeeeeeeeeeeee","nnnnnnnnnnnn "+mOpenCvCameraView.getFocusable());
	         Log.v("eeeeeeeeeeeee","ccccccccc");
	         Log.v("eeeeee","aaaaaa "+mOpenCvCameraView.getWidth()+" "+mOpenCvCameraView.getHeight());
	         
	         // called when your camera has a captured a picture

	         mPicture = new Camera.PictureCallback() 
	         {
	             @Override
	             public void onPictureTaken(byte[] data, Camera camera)
	             {
	            	 Log.v("bbbbbbbbbb","bbbbbbbbbbbbbbbbbbbbbbbbbb");
	                 qcmMaster.tImage.bitmapPhotoOrig = BitmapFactory.decodeByteArray(data, 0, data.length);
	                 Camera.Size t=mCamera.getParameters().getPictureSize();
	                 
	                 File file=new File(qcmMaster.dossierStockage,"tmp2.jpg");
	                 FileOutputStream out=null;
	                 try
	                 {
	                    out = new FileOutputStream(file);
	                    qcmMaster.tImage.bitmapPhotoOrig.compress(Bitmap.CompressFormat.JPEG, 90, out);

	                     out.flush();
	                     out.close();
	                 }
	                 catch(OutOfMemoryError e)
	                 {
	                     e.printStackTrace();
	                    }
	                     catch (FileNotFoundException e1) 
	                         {
	                             e1.printStackTrace();
	                         }
	                 catch (IOException e)
	                     {
	                         e.printStackTrace();
	                     }
	                  
	                     
	                     

	                 
	                     // Plays a 200 ms tone on the alarm stream at ToneGenerator's maximum
	                     // volume of 100.
	                     ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
	                     toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,200);
	                     

	                 // pour remettre en bitmap, y compris avec rotation si besoin
	                 qcmMaster.tImage.postPhoto();
	             }
	         };
	        
	 }
	 
	
	 
	 /**
	  * Android's camera stops its preview after taking a picture, so the preview is restarted here
	  * to keep frames coming.
	  */
	 @Override   
	 public void onPictureTaken(byte[] data, Camera camera)
	 {
		Log.v(TAG,"onPictureTaken");
	    camera.startPreview();
	 }
		     
	 
	 public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame)
	 {
		initImg=inputFrame.rgba();
		Log.v("eeeeeeeeeeee","onCameraFrame "+initImg.width()+" "+initImg.height());

		if(qcmMaster.stopScan) return initImg;
		
		 Mat result= qcmMaster.tImage.traitement(initImg);  // methode pour traiter image

		 // Each frame on which tImage.fin is still true posts another ferme call; posting moves it
		 // onto the UI thread instead of the thread delivering frames.
		 if(qcmMaster.tImage.fin)
         {
 	    	parent.runOnUiThread(new Runnable()
 	    		{
 	    			@Override
 					public void run()
 					{
 	    				qcmMaster.ferme();
 					}
 	    		});
         }
 	        
        
         return result;
         
	 }



	 
	 public void onCameraViewStarted(int width, int height)
	 {
		 Log.v("eeeeeee","onCameraViewStarted " +width+" "+height);
		 // Mat takes rows then columns, so initImg and tmpImg get width rows and height columns
		 // while rotImg has the two swapped: a 640x480 preview gives 640x480 and 480x640.
		 initImg=new Mat(width,height,CvType.CV_8UC4);
		 tmpImg=new Mat(width,height,CvType.CV_8UC4);
		 rotImg=new Mat(height,width,CvType.CV_8UC4);
		 
	 }

	 public void onCameraViewStopped()
	 {
		 Log.v("ggggggg","onCameraViewStopped");
	 }
	 
	 
	 
	 
	 
	 
	 
	 
	 /**
	  * Alternative pipeline that draws detected straight segments onto the colour frame: the grey
	  * frame is blurred, binarised, edge-detected and passed to a probabilistic Hough transform,
	  * all in place in mGray.
	  */
	 public Mat onCameraFrame2(CameraBridgeViewBase.CvCameraViewFrame inputFrame)
	 {
		Log.v(TAG,"onCameraFrame2");
		Mat mRgba = inputFrame.rgba();

		Mat mGray = inputFrame.gray();
		Mat linesMat = new Mat();
		Bitmap bitmap = Bitmap.createBitmap(mGray.cols(), mGray.rows(),Bitmap.Config.ARGB_8888);


		Imgproc.blur(mGray, mGray, new Size(3,3));
		// Method 0 (neighbourhood mean) and type 1 (inverted binary) over 15x15 blocks minus 4
		// make dark strokes 255 on a 0 background before Canny.
		Imgproc.adaptiveThreshold(mGray, mGray, 255, 0, 1, 15, 4);
		Imgproc.Canny(mGray, mGray, 50, 5);

		// Searches with 2-pixel distance and 1-degree angle steps, needs at least 10 votes and 50
		// pixels of length, and joins pieces separated by gaps up to 5 pixels.
		Imgproc.HoughLinesP(mGray, linesMat, 2, Math.PI/180, 10, 50, 5);

		 Log.v(TAG,"rrrrrr");  
		for (int i = 0; i < linesMat.rows(); i++) {

			double[] vec = linesMat.get(i, 0);

			double x1 = vec[0];
			double y1 = vec[1];
			double x2 = vec[2];
			double y2 = vec[3];

			Log.v(TAG,"Coordinates: x1=>"+x1+" y1=>"+y1+" x2=>"+x2+" y2=>"+y2);

			org.opencv.core.Point start = new org.opencv.core.Point(x1, y1);  
			org.opencv.core.Point end = new org.opencv.core.Point(x2, y2);
			Imgproc.line(mRgba, start, end, new Scalar(0.0,255.0,0.0,255.0), 3);

		}

		return mRgba;
	}

	 
	 /**
	  * On SUCCESS the view is enabled so it can connect to the camera and deliver frames; any
	  * other status goes to BaseLoaderCallback's own handling.
	  */
	 private BaseLoaderCallback  mLoaderCallback = new BaseLoaderCallback(parent)
	 {
	     @Override
	     public void onManagerConnected(int status) 
	     {
	         switch (status)
	         {
	             case LoaderCallbackInterface.SUCCESS:
	             {
	            	 Log.v(TAG, "OpenCV loaded successfully");
	                 mOpenCvCameraView.setCameraIndex(0);
	                 mOpenCvCameraView.enableView();
	             } 
	             break;
	         default:
	        	 Log.v("rrrrrrr","ddddddddddddddddddddddddddddddd");
	             super.onManagerConnected(status);
	             break;
	         }
	     }
	 };

}

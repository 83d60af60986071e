// Stand-in for OpenCV's Android camera view. The camera is a device that can't be had here: while
// enabled, the view films the picture file named by the system property chingprof.camera.image,
// handing it to the listener as RGBA frames on a worker thread. With no picture named, it hands
// nothing.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public abstract class CameraBridgeViewBase extends SurfaceView {
    public static final String CAMERA_IMAGE_PROPERTY = "chingprof.camera.image";

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    private CvCameraViewListener2 listener;
    private int cameraIndex;
    private volatile boolean enabled;
    private Thread worker;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    public synchronized void enableView() {
        String picture = System.getProperty(CAMERA_IMAGE_PROPERTY);
        if (enabled || listener == null || picture == null)
            return;
        final Mat bgr = Imgcodecs.imread(picture);
        if (bgr.empty())
            return;
        final Mat rgba = new Mat();
        Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
        enabled = true;
        listener.onCameraViewStarted(rgba.cols(), rgba.rows());
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (enabled) {
                    final Mat frame = rgba.clone();
                    listener.onCameraFrame(new CvCameraViewFrame() {
                        public Mat rgba() {
                            return frame;
                        }

                        public Mat gray() {
                            Mat gray = new Mat();
                            Imgproc.cvtColor(frame, gray, Imgproc.COLOR_RGBA2GRAY);
                            return gray;
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "camera-" + cameraIndex);
        worker.start();
    }

    // As on a device, the camera stops when its surface goes away with the view.
    @Override
    protected void onDetachedFromWindow() {
        disableView();
        super.onDetachedFromWindow();
    }

    public void disableView() {
        Thread running;
        synchronized (this) {
            if (!enabled)
                return;
            enabled = false;
            running = worker;
        }
        if (running != Thread.currentThread()) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        listener.onCameraViewStopped();
    }
}

// Stand-in for OpenCV's Android loader callback (the real one comes with OpenCV's Android SDK).
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 255;

    void onManagerConnected(int status);
}

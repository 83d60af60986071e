// Stand-in for OpenCV's Android Utils: copies the pixels of an 8-bit Mat (gray, RGB or RGBA) into
// an ARGB_8888 Bitmap of the same size, byte for byte as RGBA, as the real one does.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int ch = mat.channels();
        if (CvType.depth(mat.type()) != CvType.CV_8U || (ch != 1 && ch != 3 && ch != 4)
                || bmp.getConfig() != Bitmap.Config.ARGB_8888 || bmp.getWidth() != mat.cols() || bmp.getHeight() != mat.rows())
            throw new IllegalArgumentException("Mat " + mat + " does not fit the bitmap");
        Mat rgba = new Mat();
        if (ch == 4)
            mat.copyTo(rgba);
        else
            Imgproc.cvtColor(mat, rgba, ch == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
        byte[] data = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, data);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }
}

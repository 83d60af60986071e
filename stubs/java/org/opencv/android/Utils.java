// Stand-in for OpenCV's Android Utils: copies the pixels of an 8-bit Mat (gray, RGB or RGBA) into
// an ARGB_8888 Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), ch = mat.channels();
        if (CvType.depth(mat.type()) != CvType.CV_8U || (ch != 1 && ch != 3 && ch != 4)
                || bmp.getWidth() != w || bmp.getHeight() != h)
            throw new IllegalArgumentException("Mat " + mat + " does not fit the bitmap");
        byte[] data = new byte[w * h * ch];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * ch;
            int r = data[o] & 0xFF;
            int g = ch == 1 ? r : data[o + 1] & 0xFF;
            int b = ch == 1 ? r : data[o + 2] & 0xFF;
            int a = ch == 4 ? data[o + 3] & 0xFF : 255;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}

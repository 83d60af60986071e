// Stand-in for the PDF viewer, a renderer that no registry serves. load() reads the file, checks
// that it is a PDF, counts its pages and reads the first page's size; each page is drawn as a plain
// white sheet. A file that is not a PDF goes to the error listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s*\\]");

    private int pageCount;
    private float pageWidth = 612, pageHeight = 792;
    private float zoom = 1;
    private float positionOffset;
    private final Paint paint = new Paint();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPositionOffset(float progress) {
        positionOffset = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    // The plain sheets have no annotations and the view no zoom gestures: these settings change nothing.
    public void enableAnnotationRendering(boolean enable) {
    }

    public void loadPages() {
        invalidate();
    }

    public void fitToWidth() {
        if (getWidth() > 0)
            zoom = getWidth() / pageWidth;
        invalidate();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Zoom limits are ignored in this stub, unlike the library, which keeps them as the bounds for
     * later zooming.
     */
    public void setMinZoom(float minZoom) {
    }

    public void setMaxZoom(float maxZoom) {
    }

    public void setMidZoom(float midZoom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
        paint.setColor(Color.WHITE);
        float w = pageWidth * zoom, h = pageHeight * zoom, gap = 8;
        float top = -positionOffset * Math.max(0, pageCount * (h + gap) - getHeight());
        for (int i = 0; i < pageCount; i++) {
            float y = top + i * (h + gap);
            canvas.drawRect(0, y, w, y + h, paint);
        }
    }

    private void open(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-"))
            throw new IOException("Not a PDF: " + file);
        int pages = 0;
        // Pages are found by searching the raw file text, so page objects kept inside compressed
        // streams count as none here and the file fails, though the library opens such files.
        Matcher m = PAGE.matcher(text);
        while (m.find())
            pages++;
        if (pages == 0)
            throw new IOException("No page in " + file);
        m = MEDIA_BOX.matcher(text);
        if (m.find()) {
            pageWidth = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
            pageHeight = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
        }
        pageCount = pages;
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnRenderListener onRender;
        private OnErrorListener onError;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRender = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * Runs on the calling thread, so the listeners fire before load() returns, unlike the
         * library, which decodes the document in the background and calls them later.
         */
        public void load() {
            try {
                open(file);
            } catch (IOException e) {
                pageCount = 0;
                invalidate();
                if (onError != null)
                    onError.onError(e);
                return;
            }
            if (onLoad != null)
                onLoad.loadComplete(pageCount);
            if (onRender != null)
                onRender.onInitiallyRendered(pageCount, pageWidth, pageHeight);
            invalidate();
        }
    }
}

// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview): shows one page of a local
// PDF at a time, rendered with android.graphics.pdf.PdfRenderer; a swipe turns the page.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * Plain View that shows one page fitted to width, unlike the library's zoomable, scrollable
 * SurfaceView.
 */
public class PDFView extends View {

    private PdfRenderer renderer;
    private int page;
    private Bitmap pageBitmap;
    private int bitmapPage = -1;
    private boolean swipeVertical;
    private boolean swipeEnabled = true;
    private OnPageChangeListener pageChangeListener;
    private OnDrawListener drawListener;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                float v = swipeVertical ? vy : vx;
                if (Math.abs(v) < Math.abs(swipeVertical ? vx : vy)) {
                    return false;
                }
                showPage(v < 0 ? page + 1 : page - 1);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    private void showPage(int index) {
        int count = getPageCount();
        if (index < 0 || index >= count || index == page) {
            return;
        }
        page = index;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page + 1, count);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getPageCount() == 0 || getWidth() == 0) {
            return;
        }
        if (bitmapPage != page || pageBitmap.getWidth() != getWidth()) {
            PdfRenderer.Page p = renderer.openPage(page);
            int w = getWidth();
            int h = Math.max(1, (int) ((long) w * p.getHeight() / p.getWidth()));
            pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.WHITE);
            p.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            p.close();
            bitmapPage = page;
        }
        float top = Math.max(0, (getHeight() - pageBitmap.getHeight()) / 2f);
        canvas.save();
        canvas.translate(0, top);
        canvas.drawBitmap(pageBitmap, 0, 0, null);
        if (drawListener != null) {
            drawListener.onLayerDrawn(canvas, pageBitmap.getWidth(), pageBitmap.getHeight(), page + 1);
        }
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    public class Configurator {

        private final File file;
        private int defaultPage = 1;
        private OnLoadCompleteListener loadListener;

        Configurator(File file) {
            this.file = file;
        }

        /** Counts from 1. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            drawListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        /** No minimap here: pages are shown fitted to the view's width. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            swipeVertical = vertical;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipeEnabled = enable;
            return this;
        }

        /** Opens the file; a file that is not a readable PDF throws. */
        public void load() {
            // Unlike the library, which decodes in a background task, this opens the file on the
            // calling thread, so loadComplete runs before load returns.
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (Exception e) {
                throw new IllegalStateException("cannot open PDF " + file, e);
            }
            int count = renderer.getPageCount();
            if (loadListener != null) {
                loadListener.loadComplete(count);
            }
            page = -1;
            bitmapPage = -1;
            showPage(Math.max(0, Math.min(count - 1, defaultPage - 1)));
        }
    }
}

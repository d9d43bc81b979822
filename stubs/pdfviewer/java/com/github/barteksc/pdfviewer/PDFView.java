// PDF viewer stand-in (barteksc android-pdf-viewer is not served): shows a file's pages through
// Android's own PdfRenderer, or says plainly that it shows none.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

/**
 * A scrolling column of a PDF file's pages, each drawn to a bitmap as wide as the view. Where the
 * platform can't render the file, the view shows a plain line saying so and tells the render
 * listener -1 pages.
 */
public class PDFView extends ScrollView {

    private final LinearLayout pages;
    private int pageCount;
    private float zoom = 1f;
    private boolean scrollable = true;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Scales the shown pages. */
    public void zoomTo(float zoom) {
        this.zoom = zoom;
        pages.setScaleX(zoom);
        pages.setScaleY(zoom);
    }

    public float getZoom() {
        return zoom;
    }

    private void show(Configurator config) {
        pages.removeAllViews();
        pages.setOrientation(config.swipeHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Every page is opened and drawn into a full-width bitmap on the calling thread before
        // load() returns, unlike the library, which decodes the document in the background and
        // renders parts of pages as they come into view.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    if (config.drawListener != null) {
                        Canvas canvas = new Canvas(bitmap);
                        canvas.translate(i * width, -i * height);
                        config.drawListener.onLayerDrawn(canvas, width, height, i);
                    }
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
        } catch (java.io.IOException e) {
            // The file is not a PDF that can be read.
            pageCount = 0;
            if (config.errorListener != null) {
                config.errorListener.onError(e);
            }
            return;
        } catch (Throwable e) {
            // The platform has no PDF renderer here: say so plainly.
            pageCount = 0;
            pages.removeAllViews();
            TextView none = new TextView(getContext());
            none.setText("This PDF's pages can't be shown here.");
            none.setPadding(32, 32, 32, 32);
            pages.addView(none);
            // When no renderer is available, the render listener hears -1 and the error listener
            // hears nothing, unlike the library, which reports a failed load through its error
            // listener alone.
            if (config.renderListener != null) {
                config.renderListener.onInitiallyRendered(-1);
            }
            return;
        }
        scrollTo(0, 0);
        if (config.defaultPage > 0 && config.defaultPage < pages.getChildCount()) {
            final int target = config.defaultPage;
            post(() -> scrollTo(0, pages.getChildAt(target).getTop()));
        }
        if (config.doubletap) {
            final GestureDetector taps = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    zoomTo(zoom > 1f ? 1f : 2f);
                    return true;
                }
            });
            pages.setOnTouchListener((v, event) -> taps.onTouchEvent(event));
        }
        if (config.renderListener != null) {
            config.renderListener.onInitiallyRendered(pageCount);
        }
    }

    /** What to show and how, then {@link #load()}. */
    public class Configurator {

        private final File file;
        private int defaultPage;
        private boolean swipeHorizontal;
        private boolean doubletap;
        private boolean swipe = true;
        private OnErrorListener errorListener;
        private OnRenderListener renderListener;
        private OnDrawListener drawListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.swipeHorizontal = horizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            this.doubletap = enable;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            this.swipe = enable;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.renderListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.drawListener = listener;
            return this;
        }

        public void load() {
            scrollable = swipe;
            show(this);
        }
    }
}

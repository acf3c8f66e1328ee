// Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer, not served; its renderer is native): a plain view that shows one page at a time through android.graphics.pdf.PdfRenderer; a vertical swipe turns the page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws one page at a time through android.graphics.pdf.PdfRenderer, fitted and centred, instead
 * of the library's continuous scroll through all pages; a vertical swipe longer than an eighth of
 * the view's height turns one page. Configurator.load opens the document on the calling thread,
 * and recycle releases it when the view is detached.
 */
public class PDFView extends View {
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private File decryptedCopy;
    private int currentPage;
    private int spacingPx;
    private DefaultScrollHandle scrollHandle;
    private OnPageChangeListener onPageChangeListener;
    private OnPageErrorListener onPageErrorListener;
    private Bitmap pageBitmap;
    private int bitmapPage = -1;
    private float downY;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public void jumpTo(int page) {
        if (renderer == null) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, renderer.getPageCount() - 1));
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, renderer.getPageCount());
        }
    }

    private ParcelFileDescriptor open(Uri uri, String password) throws IOException {
        ParcelFileDescriptor source = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY)
                : getContext().getContentResolver().openFileDescriptor(uri, "r");
        if (password == null) {
            return source;
        }
        // With a password, the document is decrypted through the com.lowagie PdfReader into a
        // temporary file in the cache directory, which PdfRenderer then opens; recycle deletes
        // that file.
        PdfReader reader;
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(source)) {
            reader = new PdfReader(in, password.getBytes());
        }
        reader.setModificationAllowedWithoutOwnerPassword(true);
        decryptedCopy = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
        Document document = new Document();
        PdfCopy copy = new PdfCopy(document, new FileOutputStream(decryptedCopy));
        document.open();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            copy.addPage(copy.getImportedPage(reader, i));
        }
        document.close();
        reader.close();
        return ParcelFileDescriptor.open(decryptedCopy, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void recycle() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            Log.e("PDFView", "close error", e);
        }
        if (decryptedCopy != null) {
            decryptedCopy.delete();
        }
        renderer = null;
        descriptor = null;
        decryptedCopy = null;
        pageBitmap = null;
        bitmapPage = -1;
    }

    private Bitmap renderPage(int width, int height) {
        try (PdfRenderer.Page page = renderer.openPage(currentPage)) {
            float scale = Math.min((float) width / page.getWidth(), (float) height / page.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(page.getWidth() * scale)), Math.max(1, Math.round(page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (RuntimeException e) {
            if (onPageErrorListener != null) {
                onPageErrorListener.onPageError(currentPage, e);
            }
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - 2 * spacingPx;
        int height = getHeight() - 2 * spacingPx;
        if (renderer == null || width <= 0 || height <= 0) {
            return;
        }
        if (bitmapPage != currentPage) {
            bitmapPage = currentPage;
            pageBitmap = renderPage(width, height);
        }
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, (getWidth() - pageBitmap.getWidth()) / 2f, (getHeight() - pageBitmap.getHeight()) / 2f, null);
        }
        if (scrollHandle != null) {
            scrollHandle.draw(canvas, currentPage + 1, getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapPage = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && renderer != null) {
            float swipe = event.getY() - downY;
            int page = swipe < -getHeight() / 8f ? currentPage + 1 : swipe > getHeight() / 8f ? currentPage - 1 : currentPage;
            if (page != currentPage && page >= 0 && page < renderer.getPageCount()) {
                jumpTo(page);
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage = 0;
        private String password;
        private int spacing = 0;
        private DefaultScrollHandle scrollHandle;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * The flag is ignored here, whereas the library uses it to turn on annotation drawing.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public void load() {
            recycle();
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onPageErrorListener = onPageErrorListener;
            PDFView.this.scrollHandle = scrollHandle;
            // Spacing here is a margin in dp around the single page, not a gap between pages.
            spacingPx = Math.round(spacing * getResources().getDisplayMetrics().density);
            try {
                descriptor = open(uri, password);
                renderer = new PdfRenderer(descriptor);
            } catch (IOException | RuntimeException e) {
                Log.e("PDFView", "load pdf error", e);
                recycle();
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(renderer.getPageCount());
            }
            jumpTo(defaultPage);
        }
    }
}

// Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle (android-pdf-viewer, not served): the page number PDFView draws at its right edge.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultScrollHandle {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultScrollHandle(Context context) {
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    public void draw(Canvas canvas, int pageNum, int width) {
        canvas.drawText(String.valueOf(pageNum), width - paint.getTextSize(), 2 * paint.getTextSize(), paint);
    }
}

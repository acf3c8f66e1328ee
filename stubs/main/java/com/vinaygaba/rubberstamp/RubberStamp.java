// Stand-in for com.vinaygaba.rubberstamp.RubberStamp (RubberStamp, not served): draws the stamp text onto a copy of the base bitmap with Canvas and Paint.
package com.vinaygaba.rubberstamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Always centres the text, rotated about the bitmap's centre, whatever position the config names;
 * the font is loaded from assets on each call.
 */
public class RubberStamp {
    private final Context context;

    public RubberStamp(Context context) {
        this.context = context;
    }

    public Bitmap addStamp(RubberStampConfig config) {
        Bitmap result = config.base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(config.textSize);
        paint.setColor(config.textColor);
        paint.setAlpha(config.alpha);
        paint.setShader(config.textShader);
        if (config.textFont != null) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), config.textFont));
        }
        Rect bounds = new Rect();
        paint.getTextBounds(config.rubberStamp, 0, config.rubberStamp.length(), bounds);
        float centerX = result.getWidth() / 2f;
        float centerY = result.getHeight() / 2f;
        canvas.rotate(config.rotation, centerX, centerY);
        canvas.drawText(config.rubberStamp, centerX - bounds.exactCenterX(), centerY - bounds.exactCenterY(), paint);
        return result;
    }
}

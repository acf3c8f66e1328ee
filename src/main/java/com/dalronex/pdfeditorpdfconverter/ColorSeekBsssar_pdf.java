// Slider 0..100 used by the watermark screen for text colour (palette position), size and opacity.
package com.dalronex.pdfeditorpdfconverter;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorSeekBsssar_pdf extends SeekBar {

    /**
     * Ten gradient stops spread evenly over the 0..100 range.
     */
    public static final int[] COLORS = {0xFF000000, 0xFF9900FF, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFF6600, 0xFFFFFF00, 0xFFFFFFFF};

    public interface ColorChangeListener {
        void onColorPositionChanged(ColorSeekBsssar_pdf colorSeekBar, int position);
    }

    public ColorSeekBsssar_pdf(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixes the range at 0..100 whatever the layout sets.
        setMax(100);
    }

    public void setColorBarPosition(int position) {
        setProgress(position);
    }

    public int getColorBarPosition() {
        return getProgress();
    }

    public float getColorBarValue() {
        // Same number as getColorBarPosition, as a float.
        return getProgress();
    }

    public int getColor() {
        // Progress 50 gives p = 450 / 100 = 4.5, i = 4, a halfway blend of stops 4 and 5. Progress
        // 100 gives p = 9, and i is capped at 8 so that i + 1 stays in range, returning the last
        // stop exactly.
        float p = getProgress() * (COLORS.length - 1) / (float) getMax();
        int i = Math.min((int) p, COLORS.length - 2);
        return (Integer) new ArgbEvaluator().evaluate(p - i, COLORS[i], COLORS[i + 1]);
    }

    public void setOnColorChangeListener(final ColorChangeListener listener) {
        // Reports every progress change, including those from setColorBarPosition, and replaces
        // any earlier seek bar listener.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onColorPositionChanged(ColorSeekBsssar_pdf.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }
}

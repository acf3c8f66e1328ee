// Stand-in for com.vinaygaba.rubberstamp.RubberStampConfig (RubberStamp, not served): the stamp settings and their builder.
package com.vinaygaba.rubberstamp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;

/**
 * Keeps only the text, colour, size, alpha, rotation, font and shader settings.
 */
public class RubberStampConfig {
    final Bitmap base;
    final String rubberStamp;
    final int textColor;
    final int textSize;
    final int alpha;
    final float rotation;
    final String textFont;
    final Shader textShader;

    RubberStampConfig(RubberStampConfigBuilder builder) {
        base = builder.base;
        rubberStamp = builder.rubberStamp;
        textColor = builder.textColor;
        textSize = builder.textSize;
        alpha = builder.alpha;
        rotation = builder.rotation;
        textFont = builder.textFont;
        textShader = builder.textShader;
    }

    public static class RubberStampConfigBuilder {
        private Bitmap base;
        private String rubberStamp;
        private int textColor = Color.BLACK;
        private int textSize = 40;
        private int alpha = 255;
        private float rotation;
        private String textFont;
        private Shader textShader;

        public RubberStampConfigBuilder base(Bitmap base) {
            this.base = base;
            return this;
        }

        public RubberStampConfigBuilder rubberStamp(String rubberStamp) {
            this.rubberStamp = rubberStamp;
            return this;
        }

        public RubberStampConfigBuilder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public RubberStampConfigBuilder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public RubberStampConfigBuilder alpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public RubberStampConfigBuilder rotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * The position is dropped, so RubberStamp always centres the stamp.
         */
        public RubberStampConfigBuilder rubberStampPosition(RubberStampPosition position) {
            return this;
        }

        public RubberStampConfigBuilder textFont(String textFont) {
            this.textFont = textFont;
            return this;
        }

        public RubberStampConfigBuilder textShader(Shader textShader) {
            this.textShader = textShader;
            return this;
        }

        public RubberStampConfig build() {
            return new RubberStampConfig(this);
        }
    }
}

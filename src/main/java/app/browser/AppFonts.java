/*
 * Holds one Typeface in a static field for shared access.
 */
package app.browser;

import android.graphics.Typeface;

public class AppFonts {
    public static Typeface typeface;
}

/*
 * Reads the orange colour resource, turns it into hex text with ColorConverter, and parses that
 * text back to colour both system bars. applyBarColors can also be called directly with other
 * colours. Color.parseColor throws IllegalArgumentException for text it cannot read.
 */
package app.init;

import android.app.Activity;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import display.ColorConverter;

import lsk.rl.delaypkp.R;

/**
 * Prepares an activity's window before its layout is set: the status and navigation bars take the
 * app's orange.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Activity activity) {
        String orange = ColorConverter.toHex(ContextCompat.getColor(activity, R.color.orange));
        applyBarColors(activity, orange, orange);
    }

    /**
     * Colours given as "#RRGGBB" text.
     */
    public static void applyBarColors(Activity activity, String statusBarColor, String navigationBarColor) {
        activity.getWindow().setStatusBarColor(Color.parseColor(statusBarColor));
        activity.getWindow().setNavigationBarColor(Color.parseColor(navigationBarColor));
    }
}

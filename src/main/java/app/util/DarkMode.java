/*
 * Maps the "dark_mode_preference" string, which defaults to "SYSTEM", onto AppCompat night modes,
 * and answers whether dark mode was chosen explicitly.
 */
package app.util;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class DarkMode {

    public static boolean isDarkMode(Context context) {
        String darkModePreference = getDarkModePreference(context);
        // True only for an explicit "DARK"; under "SYSTEM" a dark system theme still gives false.
        return "DARK".equals(darkModePreference);
    }

    public static String getDarkModePreference(Context context) {
        return PreferenceHelper.getStringOrDefault(context, "dark_mode_preference", "SYSTEM");
    }

    public static void applyDarkMode(Context context) {
        String darkModePreference = PreferenceHelper.getStringOrDefault(context, "dark_mode_preference", "SYSTEM");
        int mode;

        switch (darkModePreference) {
            case "DARK":
                mode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case "LIGHT":
                mode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            // Any other value, including "SYSTEM" or an unknown string, follows the system
            // setting.
            default:
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }

        // This sets the default for the whole process.
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}

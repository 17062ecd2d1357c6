/*
 * Evaluates once, at class load, whether the device runs API 34 or higher, and exposes that
 * result.
 */
package app.platform;

import android.os.Build;

/** API-level checks for SDK 34 (Android 14). */
public abstract class ApiLevel {
    public static final boolean sdkAtLeast34 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    public static final boolean getSdkAtLeast34() {
        return sdkAtLeast34;
    }
}

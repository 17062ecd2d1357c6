/*
 * Tracks the app's version code in shared preferences and runs a one-time file cleanup keyed on
 * it. deleteStationFile reads the stored code, so it has to run before storeVersionCode overwrites
 * that code with the current one.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public abstract class AppVersion {

    public static void storeVersionCode(Context context) {
        try {
            PreferenceHelper.putInt(context, "version_code", getVersionCode(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void deleteStationFile(Context context) {
        // With nothing stored, the current version is the default. A stored 24 deletes the file,
        // while a fresh install of version 30 keeps it.
        if (getStoredVersionCode(context) < 25) {
            File file = new File(context.getApplicationInfo().dataDir + "/saved_station.dat");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static int getStoredVersionCode(Context context) {
        try {
            return PreferenceHelper.getInt(context, "version_code", getVersionCode(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}

/*
 * Gives the user feedback by playing the app's bundled "off" sound or by vibrating for one second,
 * and swallows failures in both.
 */
package app.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public abstract class Feedback {

    public static void playRingtone(Context context) {

        try {
            String packageName = context.getPackageName();
            // An android.resource URI names the raw resource by its numeric id within this
            // package.
            Uri uri = Uri.parse("android.resource://" + packageName + "/" + lsk.rl.delaypkp.R.raw.off);
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);

            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void vibrate(Context context) {
        // If the service is null, the resulting NullPointerException is ignored.
        try {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
        } catch (NullPointerException e) {

        }
    }
}

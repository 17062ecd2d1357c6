/*
 * Shows a styled dialog with a train icon, a title, a description and a single OK button.
 * showMessage passes a callback that only dismisses the dialog, while showMessageWithCallback lets
 * the caller decide what OK does.
 */
package app.util;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import lsk.rl.delaypkp.R;

public abstract class DialogHelper {

    public static void showMessage(Activity activity, String title, String description) {

        showMessageWithCallback(activity, title, description, (dialog, which) -> dialog
                .dismiss());
    }

    public static void showMessageWithCallback(Activity activity, String title, String description, MaterialDialog.SingleButtonCallback clickListener) {

        // Posting to the UI thread lets background threads call this; the dialog appears later,
        // after the method has returned.
        activity.runOnUiThread(() -> {
            try {
                new MaterialStyledDialog.Builder(activity)
                        .setIcon(R.drawable.train)
                        .withIconAnimation(false)
                        .withDialogAnimation(false)
                        .setTitle(title)
                        .setDescription(description)
                        .setHeaderColor(R.color.colorPrimary)
                        .setScrollable(false)
                        .setPositive("OK", clickListener)
                        .show();

            } catch (Exception e) {
                // A failure while building or showing the dialog is only logged.
                e.printStackTrace();
            }
        });
    }
}

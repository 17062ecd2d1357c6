/*
 * Shows and hides one modal spinner dialog held in a shared static field, so dismissProgress
 * closes whichever dialog showProgress last created.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import lsk.rl.delaypkp.R;

public abstract class ProgressHelper {

    public static ProgressDialog progressDialog;

    public static void dismissProgress() {

        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public static void showProgress(Context context, String message) {

        try {
            // Each call replaces the stored reference and drops any earlier one.
            progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            Log.d("INFO", "showDialogProgress: ProgressDialog with custom style");

            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot close this dialog with back or with outside taps, so dismissProgress
            // has to be called.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


}

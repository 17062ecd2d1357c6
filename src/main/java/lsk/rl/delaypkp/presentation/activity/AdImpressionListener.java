/*
 * Ad listener that, once the banner records an impression, shows the activity's checked-train and
 * remove-ads snackbars, switching to the UI thread to do so.
 */
package lsk.rl.delaypkp.presentation.activity;

import com.google.android.gms.ads.AdListener;

public class AdImpressionListener extends AdListener {

    private final Main activity;

    public AdImpressionListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        activity.runOnUiThread(() -> {
            activity.showSnackMessageCheckedTrain();
            activity.showSnackMessageRemoveAd();
        });
    }
}

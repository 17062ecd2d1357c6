/*
 * A stateless helper with one static method that packs the category and action into a Bundle under
 * the keys "category" and "action".
 */
package app.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class GaEventLogger {

    public static void logEvent(FirebaseAnalytics analytics, String eventCategory, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("category", eventCategory);
        bundle.putString("action", eventName);
        // Every event is sent under the name "ga_event", and the category and action travel as
        // parameters.
        analytics.logEvent("ga_event", bundle);
    }

}

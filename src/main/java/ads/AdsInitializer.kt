/*
 * Starts the Mobile Ads SDK with the application context taken from the given activity.
 */
package ads

import android.app.Activity
import com.google.android.gms.ads.MobileAds

/**
 * Starts the Mobile Ads SDK once, when the app's first screen is created, so banners can load.
 */
object AdsInitializer {
    fun initialize(activity: Activity) {
        MobileAds.initialize(activity.applicationContext)
    }
}

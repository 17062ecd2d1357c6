/*
 * Decides whether this device may start another tracking fetch by checking local tracking state,
 * purchase preferences and a per-device counter stored in Firestore. Reads and writes of the
 * counter first ensure an anonymous Firebase sign-in, then address a devices document keyed by the
 * Android ID. Every failure is logged and replaced by a default rather than thrown.
 */
package app.usage

import android.content.Context
import android.provider.Settings
import android.util.Log
import app.settings.AppSettings
import app.settings.TrainTrackingStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await

object UsageLimitManager {
    /**
     * Checks run in order: active tracking wins and returns its train number or an empty string,
     * then the ad-free purchase, then the remote count.
     */
    suspend fun checkUsageLimit(context: Context): FetchResult {
        // If tracking is active, allow
        if (TrainTrackingStore.isTrackingActive(context)) return FetchResult.TrackingActive(TrainTrackingStore.getTrackedTrainNumber(context) ?: "")

        // If user purchased remove ads, allow
        if (isUsageAllowed(context)) return FetchResult.FetchResultSuccess

        val count = fetchUsageCount(context)
        // Two fetches are free: a count of 0 or 1 succeeds, 2 or more returns empty, and a failed
        // read counts as 0.
        return if (count < 2) {
            FetchResult.FetchResultSuccess
        } else {
            FetchResult.FetchResultEmpty
        }
    }

    fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    suspend fun fetchUsageCount(context: Context): Int {
        try {
            signInAnonymously()
            // Without an Android ID no document can be addressed, so the count reads as 0.
            val deviceId = getAndroidId(context) ?: return 0
            val snapshot = com.google.firebase.firestore.FirebaseFirestore.getInstance()
                .collection("devices")
                .document(deviceId)
                .get()
                .await()
            return snapshot.getLong("trackingCount")?.toInt() ?: 0
        } catch (e: Exception) {
            Log.e("UsageLimitManager", "Failed to get usage count", e)
            return 0
        }
    }

    suspend fun incrementUsageCount(context: Context) {
        try {
            signInAnonymously()
            // With no Android ID, nothing is written.
            val deviceId = getAndroidId(context) ?: return
            val docRef = com.google.firebase.firestore.FirebaseFirestore.getInstance()
                .collection("devices").document(deviceId)
            try {
                docRef.update("trackingCount", FieldValue.increment(1L)).await()
            } catch (e: Exception) {
                // If update fails (e.g., doc doesn't exist), create with count=1
                docRef.set(mapOf("trackingCount" to 1L)).await()
            }
            Log.d("UsageLimitManager", "Usage count incremented for device $deviceId")
        } catch (e: Exception) {
            Log.e("UsageLimitManager", "Failed to increment usage count", e)
        }
    }

    suspend fun isUsageAllowed(context: Context): Boolean {
        val prefs = AppSettings.getDataStore(context).data.first()
        val showAds = prefs[AppSettings.showAdsKey] ?: true
        val bought = prefs[AppSettings.boughtRemoveAdsKey] ?: false
        // Blocked only when ads are shown and ad removal was not bought; with both keys unset the
        // defaults are true and false, so usage is not allowed.
        return !(showAds && !bought)
    }

    suspend fun signInAnonymously() {
        try {
            val auth = FirebaseAuth.getInstance()
            // An existing session is reused, and sign-in happens only when there is none.
            if (auth.currentUser == null) {
                auth.signInAnonymously().await()
            }
        } catch (e: Exception) {
            Log.e("UsageLimitManager", "Anonymous auth failed", e)
        }
    }
}

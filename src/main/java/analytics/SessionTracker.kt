/*
 * Adds one to a stored counter on each call: it reads search_count through PreferenceHelper,
 * taking 0 when unset, and writes back that value plus one.
 */
package analytics

import android.app.Activity
import app.util.PreferenceHelper

/**
 * Counts the app's starts in the "search_count" preference, which the station board's rate prompt
 * reads.
 */
object SessionTracker {
    fun track(activity: Activity) {
        val count = PreferenceHelper.getInt(activity, "search_count", 0)
        PreferenceHelper.putInt(activity, "search_count", count + 1)
    }
}

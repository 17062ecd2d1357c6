/*
 * Receives tracking notification broadcasts: the cancel action stops TrainTrackingService, and the
 * repost action starts that service in the foreground with the same action. Any other or null
 * action is ignored.
 */
package lsk.rl.delaypkp.utils.tracking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Handles tracking actions (Cancel, Repost).
 */
class TrackingActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d("TrackingActionReceiver", "onReceive: ${intent?.action}")
        when (intent?.action) {
            "lsk.rl.delaypkp.ACTION_CANCEL_TRACKING" -> {
                TrainTrackingService.stop(context)
            }
            "lsk.rl.delaypkp.ACTION_REPOST_NOTIFICATION" -> {
                val serviceIntent = Intent(context, TrainTrackingService::class.java).apply {
                    action = "lsk.rl.delaypkp.ACTION_REPOST_NOTIFICATION"
                }
                // A service started this way must call startForeground soon after starting.
                context.startForegroundService(serviceIntent)
            }
        }
    }
}

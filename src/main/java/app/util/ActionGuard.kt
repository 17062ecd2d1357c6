/*
 * One timestamp shared by every caller gates all actions; a dropped tap does not restart the
 * window, so taps at t, t+300 and t+600 ms let the first and third through.
 */
package app.util

import android.os.SystemClock

/**
 * Lets one user action through and drops repeats that follow within a short interval, so a
 * double tap does not open the same screen twice.
 */
object ActionGuard {
    private const val INTERVAL_MS = 500L
    private var lastActionAt = 0L

    fun perform(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastActionAt != 0L && now - lastActionAt < INTERVAL_MS) return
        lastActionAt = now
        action()
    }
}

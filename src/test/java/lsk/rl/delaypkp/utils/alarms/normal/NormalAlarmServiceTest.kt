/*
 * Starts NormalAlarmService with the extras of one RE 1 trip, checks the foreground notification
 * it posts, waits for one update drawn from the StandInServer timetable, and checks that
 * NormalAlarmReceiver asks for the service to stop.
 */
package lsk.rl.delaypkp.utils.alarms.normal

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timetable.StandInServer

@RunWith(RobolectricTestRunner::class)
class NormalAlarmServiceTest {

    companion object {
        @ClassRule @JvmField val standIn = StandInServer()
    }

    @Test fun serviceWithItsExtrasPostsItsNotificationAndTheReceiverStopsIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, NormalAlarmService::class.java)
            .putExtra("city", "München Hbf")
            .putExtra("arrival", "23:59")
            .putExtra("delay", "0 min")
            .putExtra("trainNumber", "RE 1")
            .putExtra("relation", "Nürnberg Hbf - München Hbf")
            .putExtra("source", "DE_REGIO_GUIDE")
            .putExtra("id", "trip-re1")
        // create then startCommand run onCreate and onStartCommand in the system's order, so the
        // extras are read before the notification below is.
        val service = Robolectric.buildService(NormalAlarmService::class.java, intent).create().startCommand(0, 1).get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Nürnberg Hbf - München Hbf", shadowOf(notification).contentTitle)
        assertTrue(shadowOf(notification).bigText.toString().contains("München Hbf"))
        assertEquals(1, notification.actions.size)

        // A tick loads the train's route and shows the stop's delay from it.
        service.updateStationInfo()
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms, failing after 20 s, until the posted big text differs from the first
        // notification's, which marks the update as shown.
        while (shadowOf(shadowOf(service).lastForegroundNotification).bigText.toString() == shadowOf(notification).bigText.toString()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        assertEquals("München Hbf", service.destStation.stationName)

        NormalAlarmReceiver().onReceive(app, Intent())
        // The receiver gets an empty Intent, and its stop request is read from the application
        // shadow's record of stopped services.
        assertEquals(NormalAlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The controller was not kept, so onDestroy is called on the service itself.
        service.onDestroy()
    }
}

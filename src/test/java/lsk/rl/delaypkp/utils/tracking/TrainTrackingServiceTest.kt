/*
 * Starts TrainTrackingService under Robolectric with a TrackingData extra and a pro flag, then
 * watches notification 2001 while the service reads the class-wide StandInServer. The tests cover
 * the posted position, the tap and Cancel intents, the notice left when the service stops itself,
 * and the use count written to the FirebaseFirestore store.
 */
package lsk.rl.delaypkp.utils.tracking

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.settings.TrainTrackingStore
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import lsk.rl.delaypkp.presentation.MainActivity
import model.SourceType
import org.junit.ClassRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timetable.StandInServer
import tracking.TrackingData
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TrainTrackingServiceTest {

    companion object {
        @ClassRule @JvmField val standIn = StandInServer()
        private val server get() = standIn.server
    }

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val defaultZone = TimeZone.getDefault()

    /** The RE 1 of the stand-in data, tracked to its arrival at München Hbf. */
    private val re1 = TrackingData(
        trainId = "trip-re1", trainNumber = "RE 1", brand = "DB", route = "Nürnberg Hbf - München Hbf",
        trackingType = SourceType.DE_REGIO_GUIDE, stationId = "8000261", stationName = "München Hbf",
        scheduledTime = "12:00", relation = "", isDeparture = false
    )

    @Before fun setUp() {
        System.setProperty("timetable.server", server.baseUrl())
        // The phone of a user of the German source is in Germany's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
    }

    /**
     * The default zone is JVM-wide, so it is put back after every test.
     */
    @After fun restoreZone() = TimeZone.setDefault(defaultZone)

    /**
     * Returns the controller after onCreate and onStartCommand, so a test can read the service and
     * later destroy it; tracking_params is the same key the tap intent carries.
     */
    private fun startTracking(isProUser: Boolean, params: TrackingData = re1) = Robolectric.buildService(
        TrainTrackingService::class.java,
        Intent(context, TrainTrackingService::class.java)
            .putExtra("tracking_params", params)
            .putExtra("is_pro_user", isProUser)
    ).create().startCommand(0, 1)

    /** Runs the main looper until notification 2001 says where the train is. */
    private fun awaitUpdatedNotification(): Notification {
        val manager = context.getSystemService(NotificationManager::class.java)
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val notification = shadowOf(manager).getNotification(2001)
            // The safe-call chain is null until 2001 is posted with a big text, and == true counts
            // that as not ready; the loading text has no Next:, so it is passed over too.
            if (notification?.extras?.getCharSequence(Notification.EXTRA_BIG_TEXT)?.contains("Next:") == true) {
                return notification
            }
            Thread.sleep(50)
        }
        throw AssertionError("no updated tracking notification")
    }

    @Test fun trackingPostsTheTrainsPositionAndCancelStopsIt() {
        val controller = startTracking(isProUser = true)
        // Read before the main looper is idled, so this is the first foreground notification,
        // posted before any update.
        val loading = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("München Hbf - DB RE 1", loading.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        val notification = awaitUpdatedNotification()
        val text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
        // These values follow from timetable.json as served relative to the server's start: a 5
        // min delay, Nürnberg Hbf behind, Ingolstadt Hbf next and two stops before München Hbf.
        assertTrue(text, text.contains("Including a delay of 5 min"))
        assertTrue(text, text.contains("Passed: Nürnberg Hbf"))
        assertTrue(text, text.contains("Next: Ingolstadt Hbf"))
        assertTrue(text, text.contains("2 stops left to your station"))
        assertTrue(runBlocking { TrainTrackingStore.isTrackingActive(context) })

        // Tapping the notification hands the train to MainActivity.
        val open = shadowOf(notification.contentIntent).savedIntent
        // savedIntent unwraps the PendingIntent, so the tap's target and extras are checked
        // without starting MainActivity.
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertTrue(open.getBooleanExtra("open_tracking_train", false))
        assertEquals(re1, open.getSerializableExtra("tracking_params"))

        val cancel = notification.actions.first { it.title == "Cancel" }
        // The Cancel PendingIntent is unwrapped and handed straight to TrackingActionReceiver.
        TrackingActionReceiver().onReceive(context, shadowOf(cancel.actionIntent).savedIntent)
        assertEquals(TrainTrackingService::class.java.name, shadowOf(context).nextStoppedService.component?.className)
        controller.destroy()
        // The flag may still be set when destroy returns, so it is polled for up to 5 s.
        val deadline = System.currentTimeMillis() + 5_000
        while (runBlocking { TrainTrackingStore.isTrackingActive(context) } && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(!runBlocking { TrainTrackingStore.isTrackingActive(context) })
    }

    @Test fun aPassedStopLeavesItsNoticeWhenTheServiceStops() {
        // The RE 1 left Nürnberg Hbf 40 minutes ago.
        val controller = startTracking(isProUser = true, params = re1.copy(stationId = "8000284", stationName = "Nürnberg Hbf"))
        val deadline = System.currentTimeMillis() + 15_000
        // Nothing cancels tracking here: the loop idles the main looper until the service stops
        // itself, failing after 15 s.
        while (!shadowOf(controller.get()).isStoppedBySelf) {
            assertTrue("not stopped", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        controller.destroy()
        // Read after destroy, so notification 2001 must outlive the service.
        val notice = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(2001)
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().startsWith("The train reached Nürnberg Hbf"))
    }

    @Test fun twoMinutesOfUnpaidTrackingCountOneUse() {
        // The ANDROID_ID set here is the document id the count is written under.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-track")
        val document = FirebaseFirestore.getInstance().collection("devices").document("device-track")
        // The FirebaseFirestore store lives for the whole process, so the count is reset to 0
        // first.
        runBlocking { document.set(mapOf("trackingCount" to 0L)).await() }
        val controller = startTracking(isProUser = false)
        awaitUpdatedNotification()
        // idleFor moves the main looper's clock two minutes and runs what falls due; two minutes
        // of tracking without pro make the count 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(1L, runBlocking { document.get().await().getLong("trackingCount") })
        controller.destroy()
    }
}

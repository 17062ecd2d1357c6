/*
 * Compose tests of a station's departures and arrivals board, opened from a seeded quick list.
 * They cover the board's contents, the arrivals toggle, pull to refresh, the empty and error
 * states, opening a train, going back and the rate prompt. Board times are offsets from the
 * server's start time in Prague time, so they are computed with at rather than written out. The
 * error cases point the timetable.server system property at a port nobody answers on, either in
 * prepare before the first load or mid-test before a refresh.
 */
package lsk.rl.delaypkp

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.isRoot
import app.model.Country
import app.navigation.TravelDetailsStore
import app.settings.AppSettings
import kotlinx.coroutines.runBlocking
import model.SourceType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class StationBoardTest : AppTest() {

    /** A server address nobody answers on. */
    private val deadServer = "http://127.0.0.1:1"

    override fun prepare(context: Context, test: String) {
        // Every test starts with the same two Czech stations, both carrying ids. The arrivals test
        // expects Praha-Smíchov to have no arriving trains.
        quickList(Country.CZ, PRAHA, app.model.StationInfo("5457256", "Praha-Smíchov"))
        // Active tab 1 makes the board open on arrivals. The dead address makes the very first
        // load fail.
        when (test) {
            "arrivalsBoardWithNoTrainsShowsTheEmptyMessage" ->
                runBlocking { AppSettings.saveSetting(context, AppSettings.activeTabKey, 1) }
            "unreachableSourceShowsTheErrorToast" -> System.setProperty("timetable.server", deadServer)
        }
    }

    /** Waits for the toast, letting the app's main thread run meanwhile. */
    private fun waitForToast(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(isRoot()).fetchSemanticsNodes()
        ShadowToast.getTextOfLatestToast() == text
    }

    /**
     * Converts minutes after the server's start into the HH:mm a Prague board shows. If the start
     * is 09:55 Prague time, at(20) gives "10:15".
     */
    private fun at(minutes: Long) = server.startTime().plusSeconds(minutes * 60)
        .atZone(ZoneId.of("Europe/Prague")).format(DateTimeFormatter.ofPattern("HH:mm"))

    @Test fun boardShowsTitleAndTheTrainsOfTheStation() {
        openFromQuickList("Praha hl.n.")
        waitForText("Departures: Praha hl.n.")
        waitForText("R 671")
        compose.onNodeWithText("Vysočina").assertExists()
        compose.onNodeWithText("Brno hl.n.").assertExists()
        compose.onNodeWithText(at(20)).assertExists()
        compose.onNodeWithText("Os 9311").assertExists()
    }

    @Test fun toggleShowsTheArrivalsBoardWithArrivalTimes() {
        openFromQuickList("Praha hl.n.")
        waitForText("R 671")
        // On the board, iconButton toggles between departures and arrivals; the second tap goes
        // back to departures.
        compose.onNode(iconButton).performClick()
        waitForText("Arrivals: Praha hl.n.")
        waitForText("RJ 1003")
        waitForNoText("R 671")
        compose.onNodeWithText(at(90)).assertExists()
        compose.onNode(iconButton).performClick()
        waitForText("Departures: Praha hl.n.")
        waitForText("R 671")
    }

    @Test fun pullToRefreshAsksTheSourceAgain() {
        openFromQuickList("Praha hl.n.")
        waitForText("R 671")
        // The server is cut off only after the first load succeeded, so the toast can come only
        // from the refresh.
        System.setProperty("timetable.server", deadServer)
        // A slow 600-pixel drag down from the middle of the first train row is what starts the
        // refresh.
        compose.onAllNodesWithText("R 671").onFirst().performTouchInput { swipeDown(startY = centerY, endY = centerY + 600f, durationMillis = 600) }
        waitForToast("Could not get information about this station.")
    }

    @Test fun arrivalsBoardWithNoTrainsShowsTheEmptyMessage() {
        openFromQuickList("Praha-Smíchov")
        waitForText("Arrivals: Praha-Smíchov")
        waitForText("No trains to show")
    }

    @Test fun unreachableSourceShowsTheErrorToast() {
        openFromQuickList("Praha hl.n.")
        waitForToast("Could not get information about this station.")
        // After the failed load, the board shows the empty message as well as the toast.
        waitForText("No trains to show")
    }

    @Test fun tappingATrainOpensItsTravelDetails() {
        openFromQuickList("Praha hl.n.")
        waitForText("R 671")
        compose.onNodeWithText("R 671").performClick()
        waitForNoText("Departures: Praha hl.n.")
        // The tap fills TravelDetailsStore with the row's data. The board's time lands in arrival,
        // and cityId is the id of the station the board was opened for.
        val travel = TravelDetailsStore.get()!!
        assertEquals("Praha hl.n.", travel.city)
        assertEquals("5457076", travel.cityId)
        assertEquals(at(20), travel.arrival)
        assertEquals("5 min", travel.delay)
        assertEquals(SourceType.CZ_TABULE, travel.source)
        assertEquals(true, travel.isDeparture)
    }

    @Test fun backReturnsHome() {
        openFromQuickList("Praha hl.n.")
        waitForText("Departures: Praha hl.n.")
        pressBack()
        waitForText("Quick search")
        waitForNoText("Departures: Praha hl.n.")
    }

    @Test fun afterALoadWithAdsTheRatePromptShowsTheMessageBanner() {
        openFromQuickList("Praha hl.n.")
        waitForText("R 671")
        compose.waitUntil(10_000) {
            compose.onAllNodes(isRoot()).fetchSemanticsNodes()
            // The banner is a classic View rather than a composable, so it is found by its
            // TextView text; fetching the root nodes each round lets the main thread run.
            viewsOf(android.widget.TextView::class.java).any { it.text == "Tired of ads? You can remove them." }
        }
    }
}

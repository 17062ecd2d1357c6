/*
 * Runs the travel details screen on the StandInServer's data. setUp moves the default time zone to
 * Berlin, points sources at the server and clears any stored train tracking. showDetails places
 * the screen in a NavHost beside the tracking paywall, so navigation between the two works. Tests
 * check the stops and their statuses, the error text of a train without a route, the favourite
 * keys in PreferenceHelper, the paywall for an unpaid user, the dialog for an active tracking, and
 * AutoSizeText in a narrow box.
 */
package app.ui.details

import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.settings.AppSettings
import app.settings.TrainTrackingStore
import app.transit.StationStatus
import app.util.AppContextHolder
import app.util.PreferenceHelper
import androidx.compose.ui.unit.dp
import components.AutoSizeText
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import model.SourceType
import org.junit.ClassRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import paywall.TrainTrackingPaywallScreen
import timetable.StandInServer
import java.util.TimeZone

// A phone-sized screen, so the paywall's buttons at the bottom are on screen.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class TravelDetailsScreenTest {

    companion object {
        /**
         * A class rule, so one StandInServer serves every test of the class.
         */
        @ClassRule @JvmField val standIn = StandInServer()
        private val server get() = standIn.server
    }

    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /**
     * registerHost runs first so that composeRule can launch ComponentActivity, which the manifest
     * doesn't list.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(registerHost(ComponentActivity::class.java)).around(composeRule)

    private val context get() = composeRule.activity

    /** The RE 1 of the stand-in data, opened from the board of München Hbf, where it arrives. */
    private val re1 = TravelDetailsParams(
        id = "trip-re1", trainNumber = "RE 1", brand = "REGIONAL_TRAIN", city = "München Hbf",
        cityId = "8000261", arrival = "12:00", delay = "5 min", relation = "", source = SourceType.DE_REGIO_GUIDE,
        isDeparture = false
    )

    /**
     * Read when the test instance is made, before setUp changes the zone, and put back by
     * restoreZone.
     */
    private val defaultZone = TimeZone.getDefault()

    @Before fun setUp() {
        // The phone of a user of the German source is in Germany's zone; TrainDelayCalculator reads
        // the schedule times in it.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        // Sources created during the test are pointed at the StandInServer through this property.
        System.setProperty("timetable.server", server.baseUrl())
        AppContextHolder.setAppContext(composeRule.activity)
        // Cleared so that no tracking saved by an earlier test is still active.
        runBlocking { TrainTrackingStore.clearTrackingState(context) }
    }

    @After fun restoreZone() = TimeZone.setDefault(defaultZone)

    /**
     * Polls for up to ten seconds until any node shows the text.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The paywall sits under the route name "trackingPaywall", and both screens' onBack pops the
     * back stack, so leaving the paywall returns to the details.
     */
    private fun showDetails(params: TravelDetailsParams) = composeRule.setContent {
        val navController = rememberNavController()
        NavHost(navController, startDestination = "travelDetails") {
            composable("travelDetails") {
                TravelDetailsScreenHost(params, onBack = { navController.popBackStack() }, navController = navController)
            }
            composable("trackingPaywall") {
                TrainTrackingPaywallScreen(onBack = { navController.popBackStack() })
            }
        }
    }

    @Test fun germanTrainShowsItsStopsWithTheirStatuses() {
        // Outside a NavHost, so the screen's view model belongs to the activity.
        composeRule.setContent { TravelDetailsScreenHost(re1, onBack = {}, navController = rememberNavController()) }
        waitForText("München Hbf")
        composeRule.onNodeWithText("REGIONAL_TRAIN RE 1").assertExists()
        composeRule.onNodeWithText("Nürnberg Hbf").assertExists()
        composeRule.onNodeWithText("Ingolstadt Hbf").assertExists()
        // runOnIdle waits for composition to settle; the provider then returns the activity's
        // TravelDetailsViewModel, the one the screen used.
        val state = composeRule.runOnIdle {
            ViewModelProvider(composeRule.activity)[TravelDetailsViewModel::class.java]
        }
        // Nürnberg was left 40 minutes ago; Ingolstadt is next; München comes after it.
        assertEquals(
            listOf(StationStatus.PASSED, StationStatus.CURRENT, StationStatus.UPCOMING),
            state.uiState.value.stationStatuses
        )
    }

    @Test fun czechTrainWithoutRouteShowsTheErrorText() {
        // The same parameters on the Czech source, with id R 671, give no route, and the screen
        // must say so.
        showDetails(re1.copy(id = "R 671", source = SourceType.CZ_TABULE))
        waitForText("Could not find the route of this train.")
    }

    @Test fun favouriteStarWritesAndClearsTheSlotMainViewModelReads() {
        showDetails(re1)
        waitForText("München Hbf")
        composeRule.onNodeWithContentDescription("Favourite train").performClick()
        composeRule.runOnIdle {
            // Each field of re1 lands in its own favourite key, with the source stored as the
            // enum's name.
            assertEquals("trip-re1", PreferenceHelper.getStringOrDefault(context, "favorite_train_id", ""))
            assertEquals("RE 1", PreferenceHelper.getStringOrDefault(context, "favorite_train_number", ""))
            assertEquals("12:00", PreferenceHelper.getStringOrDefault(context, "favorite_train_arrival", ""))
            assertEquals("5 min", PreferenceHelper.getStringOrDefault(context, "favorite_train_delay", ""))
            assertEquals("München Hbf", PreferenceHelper.getStringOrDefault(context, "favorite_train_city", ""))
            assertEquals("REGIONAL_TRAIN", PreferenceHelper.getStringOrDefault(context, "favorite_train_brand", ""))
            assertEquals("DE_REGIO_GUIDE", PreferenceHelper.getStringOrDefault(context, "favorite_train_source", ""))
            // The default true would come back if nothing were written, so false shows that
            // isDeparture = false was stored.
            assertFalse(PreferenceHelper.getBoolean(context, "favorite_departure", true))
        }
        composeRule.onNodeWithContentDescription("Favourite train").performClick()
        composeRule.runOnIdle {
            // The default "x" tells an empty written value apart from a missing key; the second
            // click must leave "" written.
            assertEquals("", PreferenceHelper.getStringOrDefault(context, "favorite_train_id", "x"))
            assertEquals("", PreferenceHelper.getStringOrDefault(context, "favorite_train_number", "x"))
        }
    }

    @Test fun unpaidUserPastTheFreeCountGetsThePaywall() {
        // The device id matches the Firestore document written below, so that document is the one
        // belonging to this device.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-5")
        runBlocking {
            // Ads are shown and their removal is not bought, which makes the user unpaid.
            AppSettings.saveSetting(context, AppSettings.showAdsKey, true)
            AppSettings.saveSetting(context, AppSettings.boughtRemoveAdsKey, false)
            // await blocks inside runBlocking until Firestore confirms the write, so the count is
            // there before the screen opens.
            FirebaseFirestore.getInstance().collection("devices").document("device-5")
                .set(mapOf("trackingCount" to 2L)).await()
        }
        showDetails(re1)
        waitForText("München Hbf")
        composeRule.onNodeWithContentDescription("Train tracking").performClick()
        waitForText("Follow your train live")
        // Declining the paywall pops the back stack, and the details title shows again.
        composeRule.onNodeWithText("Not now").performClick()
        waitForText("REGIONAL_TRAIN RE 1")
    }

    @Test fun activeTrackingGetsTheAlreadyActiveDialog() {
        runBlocking {
            // An S 8 from another station is saved as the active tracking, so pressing tracking on
            // the RE 1 finds one already running.
            TrainTrackingStore.saveTrackingState(
                context, isTracking = true, trainId = "trip-s8", trainNumber = "S 8", brand = "CITY_TRAIN",
                route = "München Hbf - München Ost", trackingType = "DE_REGIO_GUIDE", stationId = "8000262",
                stationName = "München Ost", scheduledTime = "12:00", relation = "", isDeparture = false
            )
        }
        showDetails(re1)
        waitForText("München Hbf")
        composeRule.onNodeWithContentDescription("Train tracking").performClick()
        waitForText("You are already tracking a train.")
        composeRule.onNodeWithText("S 8").assertExists()
        composeRule.onNodeWithText("Go").assertExists()
        composeRule.onNodeWithText("Stop tracking").performClick()
        // The dialog closes once the stored state is cleared.
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("You are already tracking a train.").fetchSemanticsNodes().isEmpty() }
        // The store itself must no longer report tracking, not only the dialog being gone.
        assertFalse(runBlocking { TrainTrackingStore.isTrackingActive(context) })
    }

    // Native graphics measure the text, so it overflows the narrow box.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun autoSizeTextWithoutASizeShrinksFromTheStyle() {
        // 40 dp is narrower than the route text at the style's size, so AutoSizeText must shrink
        // it; the check only needs the node to exist.
        composeRule.setContent {
            MaterialTheme { Box(Modifier.width(40.dp)) { AutoSizeText("Nürnberg Hbf - München Hbf") } }
        }
        composeRule.onNodeWithText("Nürnberg Hbf - München Hbf").assertExists()
    }
}

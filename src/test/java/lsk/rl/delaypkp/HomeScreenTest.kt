/*
 * Robolectric Compose tests of the home screen: station search, the quick list, switching country,
 * the favourite-train snackbar, a tracking intent, the settings button, the dark-mode start-up and
 * the ad banner. Each test gets its compose rule and helpers from AppTest. prepare seeds
 * preferences and quick lists for the test whose method name it matches, and the screen's first
 * frame already depends on that state. Most steps wait for text to appear or vanish rather than
 * asserting at once, because results, lists and saves arrive asynchronously.
 */
package lsk.rl.delaypkp

import android.content.Context
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.appcompat.app.AppCompatDelegate
import app.model.Country
import app.settings.AppSettings
import androidx.compose.ui.test.isRoot
import com.google.android.gms.ads.AdView
import app.settings.DarkModePreference
import theme.ThemeSettings
import app.model.StationInfo
import app.navigation.TravelDetails
import app.navigation.TravelDetailsStore
import app.settings.CountryPrefs
import app.util.PreferenceHelper
import kotlinx.coroutines.runBlocking
import model.SourceType
import tracking.TrackingData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : AppTest() {

    /**
     * Setup is chosen by the running test's method name, so renaming a test silently drops its
     * seeded state. Tests not named here start with an empty quick list, which
     * emptyQuickListShowsItsHint relies on.
     */
    override fun prepare(context: Context, test: String) {
        when (test) {
            "quickListTapOpensTheBoard", "czechQuickListShowsNoTrendBadges" -> quickList(Country.CZ, BRNO, PRAHA)
            "quickListLongPressRemovesTheEntry" -> quickList(Country.CZ, PRAHA, KOLIN)
            "quickListEntryWithoutIdIsFoundByName" -> quickList(Country.CZ, StationInfo(null, "praha-smíchov"))
            "startTakesTheOldDarkModePreferenceWhenTheSettingsHaveNone" ->
                PreferenceHelper.putString(context, "dark_mode_preference", "DARK")
            "countryChoiceSwitchesToThatCountrysQuickList" -> {
                // Poland and Czechia each get their own list, and Poland is the saved country. The
                // screen therefore opens on Gdańsk Główny, and the test can watch it swap to
                // Kolín.
                quickList(Country.PL, StationInfo("pl1", "Gdańsk Główny"))
                quickList(Country.CZ, KOLIN)
                // saveCountry suspends, so it runs under runBlocking; the country has to be stored
                // before the screen reads it.
                runBlocking { CountryPrefs.saveCountry(context, Country.PL) }
            }
            "favouriteTrainSnackbarOpensItsTravelDetails" -> {
                // The favourite train is stored as separate string keys plus a departure flag. The
                // snackbar test expects each key to reach the matching TravelDetails field, with
                // an empty string for the one field no key sets.
                PreferenceHelper.putString(context, "favorite_train_id", "cz-r671")
                PreferenceHelper.putString(context, "favorite_train_number", "R 671")
                PreferenceHelper.putString(context, "favorite_train_arrival", "10:20")
                PreferenceHelper.putString(context, "favorite_train_delay", "5 min")
                PreferenceHelper.putString(context, "favorite_train_city", "Praha hl.n.")
                PreferenceHelper.putString(context, "favorite_train_relation", "Praha hl.n. - Brno hl.n.")
                PreferenceHelper.putString(context, "favorite_train_brand", "Vysočina")
                // The source is stored by its enum name, which must match SourceType.CZ_TABULE.
                PreferenceHelper.putString(context, "favorite_train_source", "CZ_TABULE")
                PreferenceHelper.putBoolean(context, "favorite_departure", true)
            }
        }
    }

    @Test fun searchIsEnabledFromThreeCharactersAndListsTheServersStations() {
        // performTextInput appends, so the field holds "Pr" (two characters, button disabled) and
        // then "Praha" (five, button enabled).
        compose.onNode(hasSetTextAction()).performTextInput("Pr")
        compose.onNode(searchButton).assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("aha")
        compose.onNode(searchButton).assertIsEnabled().performClick()
        waitForText("Praha-Smíchov")
        compose.onNodeWithText("Praha hl.n.").assertIsDisplayed()
    }

    @Test fun unknownNameShowsTheNoResultsAlertUntilDismissed() {
        search("Atlantis")
        waitForText("No station found. Check the name and search again.")
        // The alert stays until its "Go" button is clicked, and only then does its text disappear.
        compose.onNodeWithText("Go").performClick()
        waitForNoText("No station found. Check the name and search again.")
    }

    @Test fun tappingAResultOpensItsBoardAndPutsItOnTheQuickList() {
        search("Praha")
        waitForText("Praha-Smíchov")
        compose.onNodeWithText("Praha-Smíchov").performClick()
        waitForText("Departures: Praha-Smíchov")
        // The quick list is saved asynchronously, hence the polling rather than a single
        // assertEquals.
        compose.waitUntil(5_000) { savedQuickList() == listOf("Praha-Smíchov") }
    }

    @Test fun backWhileResultsShowReturnsToTheQuickList() {
        search("Praha")
        waitForText("Praha-Smíchov")
        // Back from the results goes to the quick list rather than out of the app: the quick-list
        // heading returns and the results vanish.
        pressBack()
        waitForText("Quick search")
        waitForNoText("Praha-Smíchov")
    }

    @Test fun emptyQuickListShowsItsHint() {
        compose.onNodeWithText("Stations you search for will appear here for quick access.").assertExists()
    }

    @Test fun czechQuickListShowsNoTrendBadges() {
        waitForText("Praha hl.n.")
        // Idling first lets any trend loading start before the counts are taken, so zero spinners
        // and zero badges mean none began.
        compose.waitForIdle()
        // Trends are fetched for Polish stations only: a Czech entry gets neither a spinner nor a badge.
        assertEquals(0, compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithText("—").fetchSemanticsNodes().size)
    }

    @Test fun quickListTapOpensTheBoard() {
        openFromQuickList("Praha hl.n.")
        waitForText("Departures: Praha hl.n.")
    }

    @Test fun quickListLongPressRemovesTheEntry() {
        waitForText("Kolín")
        // A long press, not a tap, removes an entry. Of prepare's PRAHA and KOLIN, only Praha
        // hl.n. must remain saved.
        compose.onNodeWithText("Kolín").performTouchInput { longClick() }
        waitForNoText("Kolín")
        assertEquals(listOf("Praha hl.n."), savedQuickList())
    }

    @Test fun countryChoiceSwitchesToThatCountrysQuickList() {
        waitForText("Gdańsk Główny")
        // Tapping a country swaps the visible list and also persists the choice, which loadCountry
        // reads back.
        compose.onNodeWithText("Czechia").performClick()
        waitForText("Kolín")
        waitForNoText("Gdańsk Główny")
        assertEquals(Country.CZ, runBlocking { CountryPrefs.loadCountry(context) })
        compose.onNodeWithText("Poland").performClick()
        waitForText("Gdańsk Główny")
    }

    @Test fun favouriteTrainSnackbarOpensItsTravelDetails() {
        waitForText("Your favourite train: R 671")
        compose.onNodeWithText("Go").performClick()
        // The snackbar action fills TravelDetailsStore asynchronously, so its id is polled before
        // the whole record is compared.
        compose.waitUntil(5_000) { TravelDetailsStore.get()?.id == "cz-r671" }
        assertEquals(
            TravelDetails("cz-r671", "R 671", "Vysočina", "Praha hl.n.", "", "10:20", "5 min",
                "Praha hl.n. - Brno hl.n.", SourceType.CZ_TABULE, true),
            TravelDetailsStore.get()
        )
        // The home screen must be gone, which shows that navigation left it.
        waitForNoText("Quick search")
    }

    @Test fun trackingNotificationIntentOpensTheTrainsDetails() {
        waitForText("Search")
        val tracked = TrackingData("trip-re1", "RE 1", "DB Regio", "Nürnberg Hbf – München Hbf",
            SourceType.DE_REGIO_GUIDE, "8000284", "Nürnberg Hbf", "10:00", "", true)
        // The intent carries the flag and the TrackingData extra, and the test hands it straight
        // to handleTrackingIntent on the UI thread.
        val intent = android.content.Intent(context, compose.activity::class.java)
            .putExtra("open_tracking_train", true).putExtra("tracking_params", tracked)
        compose.runOnUiThread { compose.activity.handleTrackingIntent(intent) }
        compose.waitUntil(5_000) { TravelDetailsStore.get()?.id == "trip-re1" }
        waitForText("München Hbf")
    }

    @Test fun settingsButtonOpensSettings() {
        compose.onNode(iconButton).performClick()
        waitForText("General")
    }

    @Test fun quickListEntryWithoutIdIsFoundByName() {
        openFromQuickList("praha-smíchov")
        waitForText("Departures: Praha-Smíchov")
        compose.waitUntil(5_000) { savedQuickList() == listOf("Praha-Smíchov") }
    }

    @Test fun startTakesTheOldDarkModePreferenceWhenTheSettingsHaveNone() {
        compose.onNodeWithText("Quick search").assertIsDisplayed()
        // prepare set only the old "dark_mode_preference" key. Both the theme flow and AppCompat's
        // night mode reading DARK show that start-up copied it over.
        assertEquals(DarkModePreference.DARK, ThemeSettings.themeFlow.value)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test fun adBannerShowsAndBillingLeavesTheAppUnpaid() {
        compose.waitUntil(10_000) {
            // Fetching the root nodes each round lets the main thread run, so the AdView can be
            // attached before viewsOf is checked again.
            compose.onAllNodes(isRoot()).fetchSemanticsNodes()
            viewsOf(AdView::class.java).isNotEmpty()
        }
        // The flag reads null, not false: billing under the test runner never writes a purchase.
        assertEquals(null, runBlocking { AppSettings.loadSetting(context, AppSettings.boughtRemoveAdsKey) })
    }
}

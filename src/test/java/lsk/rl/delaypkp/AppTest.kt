/*
 * Base class for tests that start the whole app. The rule chain runs ManifestProviders, then
 * state, then the compose rule that launches MainActivity, so every setting is written before the
 * activity exists. state resets ActionGuard, empties each country's quick list, leaves the country
 * Czech and clears AppSettings. It then calls prepare with the test's method name and syncs
 * ApiProvider's quick list. The remaining helpers find nodes and views of the running app for
 * subclasses.
 */
package lsk.rl.delaypkp

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.api.ApiProvider
import app.model.Country
import app.model.StationInfo
import androidx.datastore.preferences.core.edit
import app.settings.AppSettings
import app.settings.CountryPrefs
import app.util.ActionGuard
import app.util.AppContextHolder
import kotlinx.coroutines.runBlocking
import lsk.rl.delaypkp.data.datastore.QuickListSaver
import lsk.rl.delaypkp.presentation.MainActivity
import org.junit.ClassRule
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config
import timetable.StandInServer

/**
 * Runs the app as a user starts it: the stand-in timetable server, the manifest's providers, the
 * state the test gives in [prepare] (written before the activity starts), then MainActivity.
 */
@Config(qualifiers = "w360dp-h640dp-hdpi")
abstract class AppTest {

    companion object {
        @ClassRule @JvmField val standIn = StandInServer()
        val server get() = standIn.server

        /**
         * Stations of the StandInServer's data, by id and name, for subclasses to put in quick
         * lists.
         */
        val PRAHA = StationInfo("5457076", "Praha hl.n.")
        val KOLIN = StationInfo("5455659", "Kolín")
        val BRNO = StationInfo("5453174", "Brno hl.n.")
    }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * State the test named [test] needs, written before the app starts; by then the country is
     * Czech and both quick lists are empty.
     */
    open fun prepare(context: Context, test: String) {}

    private val state = object : ExternalResource() {
        private var test = ""

        // JUnit calls apply before before(), so the method name is known by the time prepare is
        // called.
        override fun apply(base: Statement, description: Description): Statement {
            test = description.methodName
            return super.apply(base, description)
        }

        override fun before() {
            // Set per test so that each launch of the app talks to the StandInServer.
            System.setProperty("timetable.server", server.baseUrl())
            // Each test starts the app as a new process would, but Robolectric keeps the app's static
            // state between tests while its clock starts again: the tap guard's last time is reset.
            ActionGuard::class.java.getDeclaredField("lastActionAt").apply { isAccessible = true }.setLong(ActionGuard, 0L)
            AppContextHolder.setAppContext(context)
            runBlocking {
                // Switching the country before each empty save clears that country's list, since
                // lists are kept per country.
                for (country in Country.entries) {
                    CountryPrefs.saveCountry(context, country)
                    QuickListSaver.saveStations(context, emptyList())
                }
                CountryPrefs.saveCountry(context, Country.CZ)
                // DataStore keeps its values in memory between tests: the settings start empty again.
                AppSettings.getDataStore(context).edit { it.clear() }
            }
            // prepare runs after the reset, so what it writes is not wiped, and before the sync
            // below and the launch.
            prepare(context, test)
            // The quick list is synced after prepare so that ApiProvider sees the lists the test
            // wrote.
            runBlocking { ApiProvider.syncQuickList(context) }
        }
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(ManifestProviders()).around(state).around(compose)

    fun quickList(country: Country, vararg stations: StationInfo) = runBlocking {
        CountryPrefs.saveCountry(context, country)
        QuickListSaver.saveStations(context, stations.toList())
    }

    fun savedQuickList(): List<String?> = runBlocking { QuickListSaver.loadStations(context).map { it.name } }

    /**
     * !hasSetTextAction leaves out the search field, since hasText also matches a field's editable
     * text.
     */
    val searchButton = hasText("Search") and hasClickAction() and !hasSetTextAction()

    /** A clickable node without any text: the round icon buttons (settings, arrivals/departures). */
    val iconButton = hasClickAction() and SemanticsMatcher("has no text") {
        it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
            it.config.getOrNull(SemanticsProperties.EditableText) == null
    }

    /**
     * Polls for up to ten seconds by default; waitUntil fails the test when the time runs out.
     */
    fun waitForText(text: String, timeoutMs: Long = 10_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun waitForNoText(text: String, timeoutMs: Long = 10_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun search(name: String) {
        // onNode expects a single match, so the screen may show only one text field here.
        compose.onNode(hasSetTextAction()).performTextInput(name)
        compose.onNode(searchButton).performClick()
    }

    fun openFromQuickList(name: String) {
        waitForText(name)
        compose.onNodeWithText(name).performClick()
    }

    /**
     * Runs on the UI thread, since the dispatcher's callbacks are UI work.
     */
    fun pressBack() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /** The views of the activity's window of type [type]. */
    fun <T : android.view.View> viewsOf(type: Class<T>): List<T> {
        // Depth first, each view before its children, starting with the decor view itself.
        fun walk(v: android.view.View): List<android.view.View> =
            listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { walk(v.getChildAt(it)) } else emptyList()
        var views: List<T> = emptyList()
        // runOnUiThread returns only after the walk, so views is filled before it is returned.
        compose.runOnUiThread { views = walk(compose.activity.window.decorView).filterIsInstance(type) }
        return views
    }
}

/*
 * Drives the settings screen in a bare ComponentActivity. The rule chain first registers that
 * activity so that the compose rule can launch it. Each test then seeds AppSettings, sets
 * SettingsScreenHost as content, and checks what the screen shows, saves or starts.
 */
package app.settings2

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.settings.AppSettings
import app.util.AppContextHolder
import kotlinx.coroutines.runBlocking
import lsk.rl.delaypkp.presentation.activity.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(registerHost(ComponentActivity::class.java)).around(composeRule)

    private val context get() = composeRule.activity

    @Before
    fun holdAppContext() = AppContextHolder.setAppContext(composeRule.activity)

    /**
     * runBlocking makes the write finish before the caller sets the content, so the screen's first
     * read already sees it.
     */
    private fun setBought(bought: Boolean) = runBlocking {
        AppSettings.saveSetting(context, AppSettings.boughtRemoveAdsKey, bought)
    }

    private fun waitForText(text: String) = composeRule.waitUntil(5_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun arrivalsTabChosenOnTheScreenIsSaved() {
        // Starting from tab 0 means the saved value can become 1 only through the clicks below.
        runBlocking { AppSettings.saveSetting(context, AppSettings.activeTabKey, 0) }
        composeRule.setContent { SettingsScreenHost(onShowLicenses = {}) }
        composeRule.onNodeWithText("Departure").performClick()
        composeRule.onNodeWithText("Arrival").performClick()
        // The save happens asynchronously, so DataStore is polled for up to five seconds until the
        // stored tab is 1.
        composeRule.waitUntil(5_000) { runBlocking { AppSettings.loadSetting(context, AppSettings.activeTabKey) } == 1 }
        waitForText("Arrival")
    }

    @Test
    fun removeAdsOpensThePayScreen() {
        setBought(false)
        composeRule.setContent { SettingsScreenHost(onShowLicenses = {}) }
        composeRule.onNodeWithText("Remove ads and support the app").performScrollTo().performClick()
        // The activity's shadow records the intent the click started; a null component name fails
        // the comparison.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(PayActivity::class.java.name, started.component?.className)
    }

    @Test
    fun adsRemovedCardShowsInsteadOfTheButtonOnceBought() {
        setBought(true)
        composeRule.setContent { SettingsScreenHost(onShowLicenses = {}) }
        waitForText("Ads removed. Thank you!")
        assertTrue(composeRule.onAllNodesWithText("Remove ads and support the app").fetchSemanticsNodes().isEmpty())
        setBought(false)
    }

    @Test
    fun licencesButtonOpensTheLicencesRoute() {
        var opened = false
        composeRule.setContent { SettingsScreenHost(onShowLicenses = { opened = true }) }
        composeRule.onNodeWithText("Third-party licences").performScrollTo().performClick()
        assertTrue(opened)
    }
}

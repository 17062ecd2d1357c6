/*
 * Checks that SettingsViewModel writes each setting to AppSettings and applies it. A setter is
 * called on a fresh view model, then waitFor polls either the stored value or the view model's
 * state. Dark mode also reaches ThemeSettings, AppCompatDelegate and DarkMode, which keep static
 * state, so resetTheme puts them back after every test.
 */
package app.settings2

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.preferences.core.Preferences
import androidx.test.core.app.ApplicationProvider
import app.settings.AppSettings
import app.settings.DarkModePreference
import app.util.AppContextHolder
import app.util.DarkMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import theme.ThemeSettings

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** MainActivity does this at start; settings changes are logged through it. */
    @Before
    fun holdAppContext() = AppContextHolder.setAppContext(app)

    @After
    fun resetTheme() {
        // Both are reset because setDarkModePreference changes both, and their values outlive a
        // single test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        ThemeSettings.setThemePreference(DarkModePreference.SYSTEM)
    }

    /**
     * Reads one key from AppSettings, blocking the test thread until DataStore answers.
     */
    private fun <T> stored(key: Preferences.Key<T>): T? = runBlocking { AppSettings.loadSetting(app, key) }

    /** DataStore writes on its own thread and resumes on the main looper, so both are waited for. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Each of up to 300 rounds idles the main looper and then sleeps 10 ms, so the wait lasts
        // about three seconds before the test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    @Test
    fun chosenTabIsSavedAndReadBack() {
        SettingsViewModel(app).setActiveTab(1)
        waitFor("saved tab") { stored(AppSettings.activeTabKey) == 1 }

        // A second view model shows 1 here only if it reads the saved tab back.
        val reopened = SettingsViewModel(app)
        waitFor("tab read back") { reopened.uiState.value.activeTab == 1 }
    }

    @Test
    fun showTrainsGoneIsSavedAndCollectedBack() {
        val viewModel = SettingsViewModel(app)
        viewModel.setShowTrainsGone(true)
        waitFor("saved flag") { stored(AppSettings.showTrainsGoneKey) == true }
        waitFor("flag in the state") { viewModel.uiState.value.showTrainsGone }
    }

    @Test
    fun languageIsSavedAndApplied() {
        // setApplicationLocales reaches the framework's LocaleManager through a live AppCompat activity.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        SettingsViewModel(app).setLanguage("de")
        waitFor("saved language") { stored(AppSettings.appLanguageKey) == "de" }
        waitFor("applied locales") { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "de" }
    }

    @Test
    fun darkModeIsSavedToBothStoresAndApplied() {
        SettingsViewModel(app).setDarkModePreference(DarkModePreference.DARK)

        // These three are checked at once, with no wait, so the setter must apply them before it
        // returns; only the DataStore write is waited for.
        assertEquals(DarkModePreference.DARK, ThemeSettings.themeFlow.value)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("DARK", DarkMode.getDarkModePreference(app))
        waitFor("saved preference") { stored(AppSettings.darkModePreferenceKey) == "DARK" }

        // The next start applies it again from the old preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // applyDarkMode reads the "DARK" that DarkMode stored and turns it back into
        // MODE_NIGHT_YES.
        DarkMode.applyDarkMode(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}

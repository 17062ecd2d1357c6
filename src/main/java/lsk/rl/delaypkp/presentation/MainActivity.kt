/*
 * Restores the saved theme and app language before the activity is created, runs one-time setup,
 * and then hosts the Compose navigation. The theme comes from the DataStore setting, or from the
 * older string preference when that setting is absent. The result goes both to ThemeSettings,
 * whose flow drives the Compose theme, and to AppCompatDelegate. Launch intents and new intents
 * that carry a tracking flag become a TravelDetails value in trackingState, which AppNavHost
 * reads.
 */
package lsk.rl.delaypkp.presentation

import android.content.Intent
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import ads.AdsInitializer
import analytics.SessionTracker
import app.navigation.AppNavHost
import app.navigation.TravelDetails
import app.settings.AppSettings
import tracking.TrackingData
import app.util.AppContextHolder
import app.util.QuickListMigration
import app.util.PreferenceHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lsk.rl.delaypkp.R
import app.settings.DarkModePreference
import theme.DelaypkpTheme
import theme.ThemeSettings

class MainActivity : AppCompatActivity() {

    /**
     * Passed to AppNavHost. It stays null until an intent carries tracking data, and each later
     * tracking intent replaces the value.
     */
    val trackingState = MutableStateFlow<TravelDetails?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved theme is read synchronously from the DataStore, with the old preference as fallback
        val restoredPref = runBlocking {
            // runBlocking holds the main thread until the DataStore emits once, because night mode
            // has to be known before super.onCreate runs.
            val prefs = AppSettings.getDataStore(this@MainActivity).data.first()
            val settingDark = prefs[AppSettings.darkModePreferenceKey]
            if (settingDark != null) {
                DarkModePreference.fromValue(settingDark)
            } else {
                // When the old preference is missing as well, "SYSTEM" is used, so the app follows
                // the device setting.
                DarkModePreference.fromValue(
                    PreferenceHelper.getStringOrDefault(this@MainActivity, "dark_mode_preference", "SYSTEM")
                )
            }
        }
        
        ThemeSettings.setThemePreference(restoredPref)
        // AppCompatDelegate call before super.onCreate
        AppCompatDelegate.setDefaultNightMode(
            when (restoredPref) {
                DarkModePreference.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                DarkModePreference.DARK   -> AppCompatDelegate.MODE_NIGHT_YES
                DarkModePreference.LIGHT  -> AppCompatDelegate.MODE_NIGHT_NO
            }
        )

        val savedLang = runBlocking {
            AppSettings.getDataStore(this@MainActivity).data.first()[AppSettings.appLanguageKey]
        }
        // A missing or empty language leaves the system locale in place. A tag such as "pl" gives
        // a one-entry locale list.
        if (!savedLang.isNullOrEmpty()) {
            val locales = LocaleListCompat.forLanguageTags(savedLang)
            AppCompatDelegate.setApplicationLocales(locales)
        }

        // Called only after night mode and locales are set, so the first configuration already
        // reflects them.
        super.onCreate(savedInstanceState)

        // Registers this activity instance, not the application object, with the holder.
        AppContextHolder.setAppContext(this)

        // Migrate quick list data
        runBlocking { QuickListMigration.migrate(this@MainActivity) }

        // Setup Edge-to-Edge
        val color = ContextCompat.getColor(this, R.color.orange)
        enableEdgeToEdge(SystemBarStyle.dark(color), SystemBarStyle.dark(color))

        AdsInitializer.initialize(this)
        SessionTracker.track(this)

        // Gelen intent'i işle
        handleTrackingIntent(intent)

        // Collecting themeFlow as state means a later ThemeSettings change recomposes with the new
        // theme without recreating the activity.
        setContent {
            val themePreference by ThemeSettings.themeFlow.collectAsState()
            DelaypkpTheme(preference = themePreference) {
                AppNavHost(travelDetailsFlow = trackingState)
            }
        }
    }

    /**
     * A running activity receives its new intents here, and they take the same path as the launch
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleTrackingIntent(intent)
    }

    fun handleTrackingIntent(intent: Intent?) {
        // A null intent, or one without the flag, leaves trackingState unchanged.
        if (intent?.getBooleanExtra("open_tracking_train", false) == true) {
            // If the extra is not TrackingData, the method returns before the flag is removed.
            val data = intent.getSerializableExtra("tracking_params") as? TrackingData
                ?: return
            // Null station, time and relation fields become empty strings, and delay always starts
            // empty.
            trackingState.value = TravelDetails(
                id          = data.trainId,
                trainNumber = data.trainNumber,
                brand       = data.brand,
                city        = data.stationName ?: "",
                cityId      = data.stationId ?: "",
                arrival     = data.scheduledTime ?: "",
                delay       = "",
                relation    = data.relation ?: "",
                source      = data.trackingType,
                isDeparture = data.isDeparture
            )
            intent.removeExtra("open_tracking_train") // tekrar tetiklenmesin
        }
    }
}

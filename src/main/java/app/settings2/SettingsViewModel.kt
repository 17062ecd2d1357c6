/*
 * Holds the settings screen state and applies user changes to it. A collector started in init
 * rebuilds the whole state from DataStore on every emission, so stored values are what the state
 * ends up showing. Most setters also update the state at once, log the change and write the new
 * value in a coroutine. Dark mode and language changes are additionally pushed to
 * AppCompatDelegate, which applies them app-wide.
 */
package app.settings2

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.settings.DarkModePreference
import app.settings.AppSettings
import app.util.AnalyticsLogger
import app.util.PreferenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.ThemeSettings

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    val dataStore: DataStore<Preferences> = AppSettings.getDataStore(application.applicationContext)

    private val context = application.applicationContext
    /**
     * Falls back to "?" if the package lookup throws or the version name is null.
     */
    private val versionName = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "?"
    } catch (_: Exception) { "?" }

    init {
        // Collect DataStore preferences and update UI state
        viewModelScope.launch {
            // Each emission replaces the entire state, overwriting any earlier direct updates; a
            // missing key gets the default, such as 0 for activeTab or "" for the language.
            dataStore.data.collect { prefs ->
                _uiState.value = SettingsUiState(
                    activeTab = prefs[AppSettings.activeTabKey] ?: 0,
                    showTrainsGone = prefs[AppSettings.showTrainsGoneKey] ?: false,
                    darkModePreference = DarkModePreference.fromValue(
                        prefs[AppSettings.darkModePreferenceKey]
                    ),
                    selectedLanguage = prefs[AppSettings.appLanguageKey] ?: "",
                    adFree = prefs[AppSettings.boughtRemoveAdsKey] ?: false,
                    version = versionName
                )
            }
        }
    }

    fun setDarkModePreference(preference: DarkModePreference) {
        AnalyticsLogger.logSettingsChange("dark_mode", preference.name)
        // The state changes before the asynchronous write, so the UI reacts immediately; the
        // collector later emits the same value once the edit lands.
        _uiState.update { it.copy(darkModePreference = preference) }
        ThemeSettings.setThemePreference(preference)
        // The enum name, for example "DARK", is also kept outside DataStore under the key
        // "dark_mode_preference".
        PreferenceHelper.putString(context, "dark_mode_preference", preference.name)
        viewModelScope.launch {
            dataStore.edit { prefs ->
                prefs[AppSettings.darkModePreferenceKey] = preference.name
            }
        }
        // Because this when is an expression, it must cover every DarkModePreference value, so any
        // new value needs a branch here.
        val mode = when (preference) {
            DarkModePreference.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            DarkModePreference.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            DarkModePreference.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    fun setLanguage(languageTag: String) {
        // An empty tag means follow the system and is logged as "system".
        AnalyticsLogger.logSettingsChange("language", languageTag.ifEmpty { "system" })
        _uiState.update { it.copy(selectedLanguage = languageTag) }
        viewModelScope.launch {
            dataStore.edit { prefs ->
                prefs[AppSettings.appLanguageKey] = languageTag
            }
            // The locale switch runs only after the DataStore edit finishes, and it runs on the
            // main thread; an empty list restores the system locale.
            withContext(Dispatchers.Main) {
                val localeList = if (languageTag.isEmpty()) {
                    LocaleListCompat.getEmptyLocaleList()
                } else {
                    LocaleListCompat.forLanguageTags(languageTag)
                }
                AppCompatDelegate.setApplicationLocales(localeList)
            }
        }
    }

    fun setShowTrainsGone(showTrainsGone: Boolean) {
        AnalyticsLogger.logSettingsChange("show_trains_gone", showTrainsGone.toString())
        // The state is not updated here, so the new value reaches uiState only through the
        // collector after the edit.
        viewModelScope.launch {
            dataStore.edit { prefs ->
                prefs[AppSettings.showTrainsGoneKey] = showTrainsGone
            }
        }
    }

    fun setActiveTab(activeTab: Int) {
        _uiState.update { it.copy(activeTab = activeTab) }
        // Any tab other than 0, for example 1, is logged as "arrivals".
        AnalyticsLogger.logSettingsChange("active_tab", if (activeTab == 0) "departures" else "arrivals")
        viewModelScope.launch {
            // Saved through AppSettings.saveSetting with the context rather than with a direct
            // dataStore.edit.
            AppSettings.saveSetting(context, AppSettings.activeTabKey, activeTab)
        }
    }

}

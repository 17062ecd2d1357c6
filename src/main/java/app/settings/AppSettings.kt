package app.settings

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * General-purpose app settings persistence.
 */
object AppSettings {

    /**
     * Uses its own file, so "show_ads" here is stored apart from the key of the same name in
     * RemoteConfigPrefs.
     */
    private val Context.settingDataStore by preferencesDataStore(name = "settings_prefs")

    private val arrivalKey = booleanPreferencesKey("arrival")
    private val showAdsKey = booleanPreferencesKey("show_ads")
    private val boughtRemoveAdsKey = booleanPreferencesKey("bought_remove_ads")
    /**
     * Holds an Int, so it must be saved and loaded with Int values only.
     */
    private val activeTabKey = intPreferencesKey("active_tab")
    private val showTrainsGoneKey = booleanPreferencesKey("show_trains_gone")
    private val darkModePreferenceKey = stringPreferencesKey("dark_mode_preference")
    private val appLanguageKey = stringPreferencesKey("app_language")

    /**
     * Reads one snapshot and returns null when the key has never been saved, leaving the default
     * to the caller.
     */
    suspend fun <T> loadSetting(context: Context, key: Preferences.Key<T>): T? {
        val prefs = context.settingDataStore.data.first()
        Log.d(javaClass.simpleName, "load: Loading key: ${key.name}, value: ${prefs[key]}")
        return prefs[key]
    }

    suspend fun <T> saveSetting(context: Context, key: Preferences.Key<T>, value: T) {
        Log.d(javaClass.simpleName, "save(): Saving key: ${key.name}, value: $value")
        // Suspends until the edit has been written, so a later loadSetting sees the new value.
        context.settingDataStore.edit { prefs -> prefs[key] = value }
    }

    /**
     * Callers pass these keys to loadSetting and saveSetting.
     */
    fun getActiveTabKey() = activeTabKey
    fun getShowAdsKey() = showAdsKey
    fun getBoughtRemoveAdsKey() = boughtRemoveAdsKey
    fun getShowTrainsGoneKey() = showTrainsGoneKey
    fun getDarkModePreferenceKey() = darkModePreferenceKey
    fun getAppLanguageKey() = appLanguageKey
}

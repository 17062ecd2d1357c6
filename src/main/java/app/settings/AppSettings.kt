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

    val arrivalKey = booleanPreferencesKey("arrival")
    val showAdsKey = booleanPreferencesKey("show_ads")
    val boughtRemoveAdsKey = booleanPreferencesKey("bought_remove_ads")
    /**
     * Callers pass these keys to loadSetting and saveSetting.
     *
     * activeTabKey holds an Int, so it must be saved and loaded with Int values only.
     */
    val activeTabKey = intPreferencesKey("active_tab")
    val showTrainsGoneKey = booleanPreferencesKey("show_trains_gone")
    val darkModePreferenceKey = stringPreferencesKey("dark_mode_preference")
    val appLanguageKey = stringPreferencesKey("app_language")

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

    /** The settings DataStore, for callers that read or observe it directly. */
    fun getDataStore(context: Context) = context.settingDataStore
}

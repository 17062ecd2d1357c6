/*
 * Persists boolean flags in the firebase_prefs DataStore, which is separate from AppSettings'
 * settings_prefs store. Its keys are private, so callers get them from the getters and pass them
 * to the generic loadSetting and saveSetting, which log the key and value on each call.
 */
package app.settings

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

object RemoteConfigPrefs {

    private val Context.settingDataStore by preferencesDataStore(name = "firebase_prefs")

    /**
     * Shares the name show_ads with AppSettings.showAdsKey, but the two live in different
     * DataStore files, so their values are independent.
     */
    private val showAdsKey = booleanPreferencesKey("show_ads")
    private val showAdsCzechKey = booleanPreferencesKey("show_ads_czech")
    private val alternativeSourceKey = booleanPreferencesKey("alternative_source")
    private val useBKey = booleanPreferencesKey("use_b")
    private val showTrendKey = booleanPreferencesKey("show_trend")
    private val trendUseApiBKey = booleanPreferencesKey("trend_use_api_b")

    /**
     * Reads one snapshot via first(), so later changes are not observed; returns null if the key
     * was never saved.
     */
    suspend fun <T> loadSetting(context : Context, key: Preferences.Key<T>): T? {
        val prefs = context.settingDataStore.data.first()
        Log.d(javaClass.simpleName, "load: Loading key: ${key.name}, value: ${prefs[key]}")
        return prefs[key]
    }

    suspend fun <T> saveSetting(context : Context, key: Preferences.Key<T>, value: T) {
        Log.d(javaClass.simpleName, "save(): Saving key: ${key.name}, value: $value")
        context.settingDataStore.edit { prefs -> prefs[key] = value }
    }

    fun getShowAdsCzechKey() = showAdsCzechKey
    fun getAlternativeSourceKey() = alternativeSourceKey
    fun getShowAdsKey() = showAdsKey

    fun getUseBKey() = useBKey
    fun getShowTrendKey() = showTrendKey
    fun getTrendUseApiBKey() = trendUseApiBKey
}

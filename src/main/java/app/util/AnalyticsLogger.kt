/*
 * Sends user-interaction events to Firebase Analytics, with each method packing its arguments into
 * a Bundle of string parameters and logging it under a fixed event name. Free-text values are cut
 * to their first 100 characters, while the country and the setting name are sent whole. The
 * Firebase instance is created lazily on the first event from the context kept by
 * AppContextHolder, so that holder must be filled before any method here runs.
 */
package app.util

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {
    /**
     * by lazy creates the instance once, under synchronization, on first use; if the application
     * context was never stored, the lateinit read inside getAppContext throws instead.
     */
    private val analytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext())
    }

    fun logStationSearch(query: String) {
        val bundle = Bundle().apply {
            // take(100) leaves strings of up to 100 characters unchanged and keeps only the first
            // 100 of longer ones, so a 150-character query is sent as 100 characters.
            putString("query", query.take(100))
        }
        analytics.logEvent("station_search", bundle)
    }

    fun logStationSelect(stationName: String, stationId: String) {
        val bundle = Bundle().apply {
            putString("station_name", stationName.take(100))
            putString("station_id", stationId.take(100))
        }
        analytics.logEvent("station_select", bundle)
    }

    fun logStationSearchNoResults(query: String) {
        val bundle = Bundle().apply {
            putString("query", query.take(100))
        }
        analytics.logEvent("station_search_no_results", bundle)
    }

    fun logStationView(stationName: String, stationId: String) {
        val bundle = Bundle().apply {
            putString("station_name", stationName.take(100))
            putString("station_id", stationId.take(100))
        }
        analytics.logEvent("station_view", bundle)
    }

    fun logTrainSelect(trainNumber: String, brand: String, stationName: String) {
        val bundle = Bundle().apply {
            putString("train_number", trainNumber.take(100))
            putString("brand", brand.take(100))
            putString("station_name", stationName.take(100))
        }
        analytics.logEvent("train_select", bundle)
    }

    fun logTrackingStart(trainNumber: String) {
        val bundle = Bundle().apply {
            putString("train_number", trainNumber.take(100))
        }
        analytics.logEvent("tracking_start", bundle)
    }

    fun logTrackingStop(trainNumber: String) {
        val bundle = Bundle().apply {
            putString("train_number", trainNumber.take(100))
        }
        analytics.logEvent("tracking_stop", bundle)
    }

    fun logToggleArrivalDeparture(isArrival: Boolean) {
        val bundle = Bundle().apply {
            // The Boolean becomes one of two fixed labels, so this parameter only ever holds
            // arrival or departure.
            putString("mode", if (isArrival) "arrival" else "departure")
        }
        analytics.logEvent("toggle_arrival_departure", bundle)
    }

    fun logFavoriteAdd(trainNumber: String, brand: String) {
        val bundle = Bundle().apply {
            putString("train_number", trainNumber.take(100))
            putString("brand", brand.take(100))
        }
        analytics.logEvent("favorite_add", bundle)
    }

    fun logFavoriteRemove(trainNumber: String, brand: String) {
        val bundle = Bundle().apply {
            putString("train_number", trainNumber.take(100))
            putString("brand", brand.take(100))
        }
        analytics.logEvent("favorite_remove", bundle)
    }

    fun logQuickListClick(stationName: String) {
        val bundle = Bundle().apply {
            putString("station_name", stationName.take(100))
        }
        analytics.logEvent("quick_list_click", bundle)
    }

    fun logQuickListRemove(stationName: String) {
        val bundle = Bundle().apply {
            putString("station_name", stationName.take(100))
        }
        analytics.logEvent("quick_list_remove", bundle)
    }

    fun logCountryChange(country: String) {
        val bundle = Bundle().apply {
            // Unlike most parameters, the country is passed without the 100-character cut.
            putString("country", country)
        }
        analytics.logEvent("country_change", bundle)
    }

    fun logSettingsChange(settingName: String, value: String) {
        val bundle = Bundle().apply {
            // The setting name goes through uncut, while its value is trimmed to 100 characters.
            putString("setting_name", settingName)
            putString("value", value.take(100))
        }
        analytics.logEvent("settings_change", bundle)
    }
}

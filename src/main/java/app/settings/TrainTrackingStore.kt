/*
 * Keeps the state of one tracked train in a preferences DataStore and reads it back.
 * saveTrackingState writes every key in one edit transaction. getTrackingState builds a
 * TrackingData only when the active flag is set and the required keys are present and valid. The
 * smaller getters each read one key from the current snapshot. Clearing removes all keys, either
 * always or only when the stored train id matches.
 */
package app.settings

import model.SourceType
import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import tracking.TrackingData
import kotlinx.coroutines.flow.first

object TrainTrackingStore {
    /**
     * Because this is a delegated property, every Context resolves to the same DataStore instance
     * for this file name.
     */
    val Context.trackingDataStore: DataStore<Preferences> by preferencesDataStore(name = "train_tracking_prefs")
    val isActiveKey = booleanPreferencesKey("is_tracking_active")
    val trainIdKey = stringPreferencesKey("tracked_train_id")
    val trainNumberKey = stringPreferencesKey("tracked_train_number")
    val brandKey = stringPreferencesKey("tracked_train_brand")
    val relationKey = stringPreferencesKey("tracked_train_relation")
    val sourceKey = stringPreferencesKey("tracked_train_source")
    val stationIdKey = stringPreferencesKey("tracked_station_id")
    val stationNameKey = stringPreferencesKey("tracked_station_name")
    val arrivalKey = stringPreferencesKey("tracked_arrival")
    val delayKey = stringPreferencesKey("tracked_delay")
    val departureKey = booleanPreferencesKey("tracked_departure")

    suspend fun saveTrackingState(
        context: Context,
        isTracking: Boolean,
        trainId: String,
        trainNumber: String,
        brand: String,
        route: String,
        trackingType: String,
        stationId: String,
        stationName: String,
        scheduledTime: String,
        relation: String,
        isDeparture: Boolean
    ) {
        Log.d("TrainTrackingStore", "saveTrackingState: isActive=$isTracking, trainId=$trainId")
        // The edit block applies all writes together, so a reader never sees a half-written
        // record.
        context.trackingDataStore.edit { prefs ->
            prefs[isActiveKey] = isTracking
            prefs[trainIdKey] = trainId
            prefs[trainNumberKey] = trainNumber
            prefs[brandKey] = brand
            prefs[relationKey] = route
            prefs[sourceKey] = trackingType
            prefs[stationIdKey] = stationId
            prefs[stationNameKey] = stationName
            prefs[arrivalKey] = scheduledTime
            prefs[delayKey] = relation
            prefs[departureKey] = isDeparture
        }
    }

    suspend fun getTrackingState(context: Context): TrackingData? {
        // first() takes the current snapshot and stops collecting instead of observing later
        // changes.
        val prefs = context.trackingDataStore.data.first()
        // A missing flag counts as inactive, so a store that was never written or was cleared
        // yields null.
        val isActive = prefs[isActiveKey] ?: false
        if (!isActive) return null
        // A record without a train id, train number or source yields null rather than partial
        // data. Brand and relation fall back to an empty string.
        val trainId = prefs[trainIdKey] ?: return null
        val trainNumber = prefs[trainNumberKey] ?: return null
        val brand = prefs[brandKey] ?: ""
        val relation = prefs[relationKey] ?: ""
        val sourceString = prefs[sourceKey] ?: return null
        val departure = prefs[departureKey] ?: false
        // A stored name that matches no SourceType constant makes valueOf throw. The record is
        // then treated as absent instead of crashing the caller.
        val source = try {
            SourceType.valueOf(sourceString)
        } catch (e: IllegalArgumentException) {
            Log.e("TrainTrackingStore", "Invalid source: $sourceString", e)
            return null
        }
        // The station, arrival and delay values stay nullable and pass through as stored.
        return TrackingData(
            trainId, trainNumber, brand, relation, source,
            prefs[stationIdKey], prefs[stationNameKey], prefs[arrivalKey], prefs[delayKey], departure
        )
    }

    suspend fun getTrackedTrainId(context: Context): String? {
        val prefs = context.trackingDataStore.data.first()
        // This reads the id whatever the active flag says, so it can return a value while
        // getTrackingState returns null.
        return prefs[trainIdKey]
    }

    suspend fun getTrackedTrainNumber(context: Context): String? {
        val prefs = context.trackingDataStore.data.first()
        return prefs[trainNumberKey]
    }

    suspend fun isTrackingActive(context: Context): Boolean {
        val prefs = context.trackingDataStore.data.first()
        return prefs[isActiveKey] ?: false
    }

    suspend fun clearTrackingState(context: Context) {
        Log.d("TrainTrackingStore", "clearTrackingState")
        // This drops every key in this store, including the active flag.
        context.trackingDataStore.edit { prefs -> prefs.clear() }
    }

    // Clears the stored state only when it belongs to the given train.
    suspend fun clearTrackedTrainIfMatches(context: Context, trainId: String?) {
        // A null or blank id never counts as a match, so nothing is cleared.
        if (trainId.isNullOrBlank()) return
        context.trackingDataStore.edit { prefs ->
            if (prefs[trainIdKey] == trainId) {
                prefs.clear()
            }
        }
    }
}

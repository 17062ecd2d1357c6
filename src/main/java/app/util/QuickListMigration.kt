package app.util

import android.content.Context
import android.util.Log

import app.model.StationInfo

import lsk.rl.delaypkp.data.datastore.QuickListSaver

/**
 * Migrates existing quick-list data from SharedPreferences to DataStore.
 */
object QuickListMigration {

    suspend fun migrate(context: Context) {
        // The flag makes the migration run once. Later calls return at once.
        if (PreferenceHelper.getBoolean(context, "quick_list_migrated_to_datastore", false)) {
            return
        }

        // Read existing station names from SharedPreferences
        val stationNames = mutableListOf<StationInfo>()
        // Old entries live under lastSearch1 to lastSearch15. Missing or blank ones are skipped.
        for (i in 1..15) {
            val lastSearch = PreferenceHelper.getString(context, "lastSearch$i")
            if (!lastSearch.isNullOrBlank()) {
                stationNames.add(StationInfo(name = lastSearch))
            }
        }

        if (stationNames.isNotEmpty()) {
            // Save to DataStore only if it holds no stations yet
            val existing = QuickListSaver.loadStations(context)
            // An existing DataStore list wins. Old entries are never merged into it.
            if (existing.isEmpty()) {
                QuickListSaver.saveStations(context, stationNames)
                Log.d("QuickListMigration", "Migrated ${stationNames.size} stations from SharedPreferences to DataStore")
            }
        }

        // Clean up SharedPreferences keys
        for (i in 1..15) {
            // Keys are cleared even when nothing was copied, so stale entries cannot be migrated
            // later.
            PreferenceHelper.putString(context, "lastSearch$i", null)
        }

        // Mark migration as done
        PreferenceHelper.putBoolean(context, "quick_list_migrated_to_datastore", true)
        Log.d("QuickListMigration", "Migration completed")
    }
}

/*
 * Keeps a most-recent-first list of stations for each country, stored as one JSON string in a
 * Preferences DataStore. Every public call first reads the current country from CountryPrefs and
 * points the shared key at "stations_list_<country name>", then works on the whole decoded list.
 * addStation and removeStation load the list, change it, and write it back through saveStations.
 */
package lsk.rl.delaypkp.data.datastore

import android.content.Context
import android.util.Log
import app.model.StationInfo
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.settings.CountryPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.first

object QuickListSaver {

    val Context.stationsDataStore by preferencesDataStore("stations_prefs")

    // Key is switched to the per-country list before every read or write
    private var KEY_STATIONS_LIST = stringPreferencesKey("stations_list")

    private val gson = Gson()

    /**
     * Two stations match if the new station has a non-null id equal to the other's id, or if their
     * names are equal ignoring case, so "Gambir" and "GAMBIR" count as one entry.
     */
    private fun isSameStation(station: StationInfo, other: StationInfo): Boolean {
        val id = station.id
        return (id != null && other.id == id) || other.name.equals(station.name, ignoreCase = true)
    }

    suspend fun addStation(context: Context, station: StationInfo) {
        val country = CountryPrefs.loadCountry(context)
        Log.d(this::class.java.simpleName, "Add station for country: ${country?.name}")
        KEY_STATIONS_LIST = stringPreferencesKey("stations_list_${country?.name}")

        // The loaded list is copied into a mutable list so that entries can be removed and
        // inserted.
        val list = loadStations(context).toMutableList()

        //hapus stasiun jika ada yang sama
        list.removeAll { isSameStation(station, it) }
        //stasiun baru sebelum elemen pertama (indeks 0)
        list.add(0, station)
        //max 15 stasiun saja
        if (list.size > 15) list.subList(15, list.size).clear()

        // Example: a full list of 15 with one new station gives 16 entries, and clearing
        // subList(15, 16) drops the last, oldest one.
        saveStations(context, list)
    }

    suspend fun loadStations(context: Context): List<StationInfo> {
        val country = CountryPrefs.loadCountry(context)
        Log.d(this::class.java.simpleName, "Loading stations for country: ${country?.name}")
        KEY_STATIONS_LIST = stringPreferencesKey("stations_list_${country?.name}")
        // A country key with nothing stored yet falls back to "[]", so the call returns an empty
        // list.
        val json = context.stationsDataStore.data
            .first()[KEY_STATIONS_LIST] ?: "[]"
        val type: Type = object : TypeToken<List<StationInfo>>() {}.type
        return gson.fromJson(json, type)
    }

    suspend fun removeStation(context: Context, name: String) {
        val country = CountryPrefs.loadCountry(context)
        Log.d(this::class.java.simpleName, "Remove for country: ${country?.name}")
        KEY_STATIONS_LIST = stringPreferencesKey("stations_list_${country?.name}")
        // The given name is matched against both the id and the case-insensitive name.
        val list = loadStations(context).toMutableList()
            .filterNot { it.id == name || it.name.equals(name, ignoreCase = true) }

        saveStations(context, list)
    }

    //enkode daftar stasiun ke JSON & simpan ke DataStore
    suspend fun saveStations(context: Context, list: List<StationInfo>) {
        val country = CountryPrefs.loadCountry(context)
        Log.d(this::class.java.simpleName, "Save stations for country: ${country?.name}")
        KEY_STATIONS_LIST = stringPreferencesKey("stations_list_${country?.name}")
        val json = gson.toJson(list)
        context.stationsDataStore.edit { it[KEY_STATIONS_LIST] = json }
    }

}

/*
 * Checks QuickListSaver and QuickListMigration. Lists belong to the country saved in CountryPrefs,
 * so the tests switch country to reach each list. emptyLists clears every country's list before
 * each test.
 */
package app.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.model.Country
import app.model.StationInfo
import app.settings.CountryPrefs
import kotlinx.coroutines.runBlocking
import lsk.rl.delaypkp.data.datastore.QuickListSaver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickListTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun emptyLists() = runBlocking {
        for (country in Country.entries) {
            CountryPrefs.saveCountry(context, country)
            QuickListSaver.saveStations(context, emptyList())
        }
    }

    /**
     * Names of the current country's list, in stored order.
     */
    private fun names() = runBlocking { QuickListSaver.loadStations(context).map { it.name } }

    @Test
    fun listsAreKeptPerCountryNewestFirstWithoutDuplicatesAndAtMost15() = runBlocking {
        CountryPrefs.saveCountry(context, Country.PL)
        // Sixteen adds overflow the limit of 15, so Station 1, the oldest, is dropped.
        for (i in 1..16) QuickListSaver.addStation(context, StationInfo("id$i", "Station $i"))
        // Id id5 is already listed, so the entry moves to the front under its new name instead of
        // being added twice.
        QuickListSaver.addStation(context, StationInfo("id5", "Other name of 5"))
        // With no id, "station 7" matches "Station 7" by name, ignoring case. The list becomes 7,
        // 5, 16, 15 and so on, still 15 long.
        QuickListSaver.addStation(context, StationInfo(null, "station 7"))

        val pl = names()
        assertEquals(15, pl.size)
        assertEquals(listOf("station 7", "Other name of 5", "Station 16", "Station 15"), pl.take(4))
        assertEquals(1, pl.count { it.equals("station 7", ignoreCase = true) })
        assertEquals(false, pl.contains("Station 1"))

        CountryPrefs.saveCountry(context, Country.CZ)
        QuickListSaver.addStation(context, StationInfo("cz1", "Praha hl.n."))
        assertEquals(listOf("Praha hl.n."), names())

        // Removing by id empties the Czech list while the Polish one keeps its 15.
        QuickListSaver.removeStation(context, "cz1")
        assertEquals(emptyList<String>(), names())
        CountryPrefs.saveCountry(context, Country.PL)
        assertEquals(15, names().size)
    }

    @Test
    fun migrationCopiesOldEntriesIntoAnEmptyListOnlyOnce() = runBlocking {
        CountryPrefs.saveCountry(context, Country.PL)
        // With the flag false the migration runs; old keys are read by their number, and gaps such
        // as lastSearch2 are skipped.
        PreferenceHelper.putBoolean(context, "quick_list_migrated_to_datastore", false)
        PreferenceHelper.putString(context, "lastSearch1", "Gdynia Główna")
        PreferenceHelper.putString(context, "lastSearch3", "Sopot")
        PreferenceHelper.putString(context, "lastSearch15", "Hel")

        QuickListMigration.migrate(context)
        assertEquals(listOf("Gdynia Główna", "Sopot", "Hel"), names())
        // Migrated keys are removed from the old preferences.
        assertEquals(null, PreferenceHelper.getString(context, "lastSearch1"))

        // A second run finds the flag set and leaves the list alone.
        QuickListSaver.saveStations(context, emptyList())
        PreferenceHelper.putString(context, "lastSearch2", "Puck")
        QuickListMigration.migrate(context)
        assertEquals(emptyList<String>(), names())
    }

    @Test
    fun migrationNeverMergesIntoAnExistingList() = runBlocking {
        CountryPrefs.saveCountry(context, Country.PL)
        PreferenceHelper.putBoolean(context, "quick_list_migrated_to_datastore", false)
        // The list already holds Kraków Główny, so the old Tarnów entry is not copied in even
        // though the flag is false.
        QuickListSaver.addStation(context, StationInfo("1", "Kraków Główny"))
        PreferenceHelper.putString(context, "lastSearch1", "Tarnów")

        QuickListMigration.migrate(context)
        assertEquals(listOf("Kraków Główny"), names())
    }
}

/*
 * Persists the user's chosen Country by name in its own DataStore; loadCountry parses the stored
 * name with Country.fromString and falls back to getCountry's locale-based default when no name is
 * stored or parsing returns null.
 */
package app.settings

import app.model.Country
import app.model.CountryLocale
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

object CountryPrefs {
    private val Context.countryDataStore by preferencesDataStore(name = "country_prefs")
    private val selectedCountryKey = stringPreferencesKey("selected_country")

    fun getCountry(): Country {
        // Determine country from locale
        val locale = CountryLocale.current()
        // Only the CS locale maps to CZ; any other locale falls back to PL.
        return when (locale) {
            CountryLocale.CS -> Country.CZ
            else -> Country.PL
        }
    }

    suspend fun loadCountry(context: Context): Country {
        val prefs = context.countryDataStore.data.first()
        return prefs[selectedCountryKey]?.let { Country.fromString(it) }
            ?: getCountry()
    }

    suspend fun saveCountry(context: Context, country: Country) {
        context.countryDataStore.edit { prefs ->
            prefs[selectedCountryKey] = country.name
        }
    }
}

/*
 * Tests that CountryPrefs picks a country from the default locale, and that a saved choice
 * overrides it.
 */
package app.settings

import androidx.test.core.app.ApplicationProvider
import app.model.Country
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CountryPrefsTest {
    /**
     * Captured at construction and put back after each test, since Locale.setDefault changes it
     * for the whole JVM.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun defaultCountryFollowsTheLocale() {
        Locale.setDefault(Locale("cs", "CZ"))
        assertEquals(Country.CZ, CountryPrefs.getCountry())
        // Only the Czech locale gives CZ; German falls back to PL, like Polish.
        Locale.setDefault(Locale("de", "DE"))
        assertEquals(Country.PL, CountryPrefs.getCountry())
        Locale.setDefault(Locale("pl", "PL"))
        assertEquals(Country.PL, CountryPrefs.getCountry())
    }

    @Test
    fun savedChoiceWinsOverTheLocale() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The Polish locale alone would give PL, so CZ can only come from the saved value.
        Locale.setDefault(Locale("pl", "PL"))
        CountryPrefs.saveCountry(context, Country.CZ)
        assertEquals(Country.CZ, CountryPrefs.loadCountry(context))
    }
}

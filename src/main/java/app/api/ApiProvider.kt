/*
 * Caches the country and two remote flags in volatile fields, and builds a new source object on
 * every getter call. syncQuickList fills the cache. If a source is requested before any sync,
 * currentCountry loads the preferences synchronously with runBlocking on the application context.
 * Both getters use the flags as they stood at the last sync.
 */
package app.api

import android.content.Context
import app.model.Country
import app.scrape.SearchScraper
import app.settings.CountryPrefs
import app.settings.RemoteConfigPrefs
import app.source.TimetableSource
import app.source.rozklad.TimetableScraper
import app.timetable.CzTabuleApi
import app.util.AppContextHolder
import kotlinx.coroutines.runBlocking

/**
 * Hands out the timetable source of the country saved in CountryPrefs. For Poland the remote flag
 * `use_b` picks SearchScraper over TimetableScraper, and `alternative_source` lets the other one
 * stand in when the first finds nothing. The Czech board has no fallback.
 */
object ApiProvider {
    @Volatile private var country: Country? = null
    @Volatile private var useB = false
    @Volatile private var alternativeSource = false

    /** Reads the saved country and the remote flags again, after either changed. */
    suspend fun syncQuickList(context: Context) {
        // A missing remote value counts as false, so by default Poland gets TimetableScraper and
        // no fallback.
        useB = RemoteConfigPrefs.loadSetting(context, RemoteConfigPrefs.getUseBKey()) ?: false
        alternativeSource = RemoteConfigPrefs.loadSetting(context, RemoteConfigPrefs.getAlternativeSourceKey()) ?: false
        country = CountryPrefs.loadCountry(context)
    }

    private fun currentCountry(): Country =
        country ?: runBlocking { syncQuickList(AppContextHolder.getAppContext()); country!! }

    /**
     * Each call returns a freshly constructed source, so two callers never share one instance
     * through this method.
     */
    fun getTimetableSource(): TimetableSource? = when (currentCountry()) {
        Country.CZ -> CzTabuleApi()
        Country.PL -> if (useB) SearchScraper() else TimetableScraper()
    }

    fun getFallbackSource(): TimetableSource? = when (currentCountry()) {
        Country.CZ -> null
        // Worked case: with use_b and alternative_source both true, the primary is SearchScraper
        // and the fallback TimetableScraper. With alternative_source false, the result is null
        // whatever use_b is.
        Country.PL -> if (!alternativeSource) null else if (useB) TimetableScraper() else SearchScraper()
    }

    /** The source for tracked trains whose source has no client of its own. */
    fun createDefault(): TimetableSource = TimetableScraper()
}

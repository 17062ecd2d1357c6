/*
 * Runs the timetable sources against one StandInServer shared by the whole class. reset points
 * every source at the server's base URL through a system property. country picks the source
 * ApiProvider gives for a country, and at turns minute offsets from the server's start time into
 * HH:mm wall times. Czech sources come through ApiProvider, German ones are built directly as
 * RegioGuideApi, and the Polish test checks that a failure is thrown rather than hidden.
 */
package app.source

import androidx.test.core.app.ApplicationProvider
import app.api.ApiProvider
import app.model.Country
import app.settings.CountryPrefs
import app.source.regio.RegioGuideApi
import app.source.rozklad.TimetableScraper
import app.timetable.CzTabuleApi
import app.timetable.toConnection
import dto.BoardRow
import dto.StationRow
import app.util.AppContextHolder
import kotlinx.coroutines.runBlocking
import org.junit.ClassRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timetable.StandInServer
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class TimetableSourcesTest {

    companion object {
        @ClassRule @JvmField val standIn = StandInServer()
        private val server get() = standIn.server
    }

    /**
     * For example, at(20, "Europe/Prague") is the server's start instant plus 1,200 seconds, shown
     * as Prague local time; negative minutes give earlier times.
     */
    private fun at(minutes: Long, zone: String) =
        server.startTime().plusSeconds(minutes * 60).atZone(ZoneId.of(zone))
            .format(DateTimeFormatter.ofPattern("HH:mm"))

    /**
     * Saves the country and syncs ApiProvider's quick list before asking for the source; the !!
     * fails the test when ApiProvider has none.
     */
    private fun country(country: Country): TimetableSource {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        AppContextHolder.setAppContext(context)
        runBlocking {
            CountryPrefs.saveCountry(context, country)
            ApiProvider.syncQuickList(context)
        }
        return ApiProvider.getTimetableSource()!!
    }

    @Before fun reset() {
        // Set before each test so that sources created during it are pointed at the StandInServer.
        System.setProperty("timetable.server", server.baseUrl())
    }

    @Test fun czechStationSearchFindsStationsOfAName() {
        val source = country(Country.CZ)
        assertTrue(source is CzTabuleApi)
        assertEquals(listOf("Praha hl.n.", "Praha-Smíchov"), source.findStations("Praha").map { it.name })
        assertEquals("5453174", source.findStations("Brno").single().id)
    }

    @Test fun czechStationSearchFindsNothingForUnknownName() {
        assertTrue(country(Country.CZ).findStations("Atlantis").isEmpty())
    }

    @Test fun czechDeparturesBoardGivesTrainsOfTheData() {
        // The last argument chooses the board: false here for departures, true in the arrivals
        // test.
        val rows = country(Country.CZ).fetchStations("5457076", false, false)
        assertEquals(listOf("R 671", "Os 9311"), rows.map { it.code })
        val r671 = rows[0]
        assertEquals(at(20, "Europe/Prague"), r671.departureTime)
        assertEquals("5", r671.departureDelay)
        assertEquals("3", r671.platform)
        assertEquals("Brno hl.n.", r671.destination)
        assertEquals("Vysočina", r671.name)
        assertEquals("5", rows[1].platform)
        // The station table asked without the arrivals flag lists the same departures.
        assertEquals(listOf("R 671", "Os 9311"), (country(Country.CZ) as CzTabuleApi).loadBoard("5457076", false, true).map { it.code })
    }

    @Test fun czechDelayCountsAcrossMidnight() {
        // Times of 23:58 and 00:03 must give 5 minutes, not the -1435 that a plain subtraction
        // within one day would give.
        assertEquals("5", StationRow("R 671", null, null, null, null, "23:58", null, "00:03").toConnection()!!.arrivalDelay)
        assertEquals("5", BoardRow("R 671", null, null, null, null, "23:58", delayText = "00:03").toConnection()!!.departureDelay)
    }

    @Test fun czechArrivalsBoardGivesTrainsOfTheData() {
        val rows = country(Country.CZ).fetchStations("5457076", false, true)
        assertEquals(listOf("Os 9311", "RJ 1003"), rows.map { it.code })
        assertEquals(at(18, "Europe/Prague"), rows[0].arrivalTime)
        assertEquals(at(90, "Europe/Prague"), rows[1].arrivalTime)
        assertEquals("12", rows[1].arrivalDelay)
        assertEquals("Brno hl.n.", rows[1].destination)
    }

    @Test fun germanStationSearchFindsStations() {
        // RegioGuideApi is built without country(), so it relies only on the server property set
        // in reset.
        val stations = RegioGuideApi().findStations("München")
        assertEquals(listOf("8000261", "8000262"), stations.map { it.id })
    }

    @Test fun germanDeparturesListTrainsInTheWindow() {
        val rows = RegioGuideApi().fetchStations("8000261", false, false)
        val s8 = rows.single()
        assertEquals("S", s8.code)
        assertEquals(at(10, RegioGuideApi().timeZone()), s8.departureTime)
        assertEquals("2", s8.departureDelay)
        assertEquals("1", s8.platform)
        assertEquals("trip-s8", s8.id)
    }

    @Test fun germanArrivalsAskTheArrivalBoard() {
        val rows = RegioGuideApi().fetchStations("8000261", false, true)
        assertEquals(listOf("RB"), rows.map { it.code })
        assertEquals(at(55, RegioGuideApi().timeZone()), rows[0].arrivalTime)
    }

    @Test fun germanJourneyListsItsStops() {
        val api = RegioGuideApi()
        val stops = api.getRoute("trip-re1")
        assertEquals(listOf("Nürnberg Hbf", "Ingolstadt Hbf", "München Hbf"), stops.map { it.stationName })
        // The first stop of the journey has no arrival; its departure lies 40 minutes before the
        // server's start.
        assertNull(stops[0].arrivalTime)
        assertEquals(at(-40, api.timeZone()), stops[0].departureTime)
        assertEquals(at(15, api.timeZone()), stops[1].arrivalTime)
        assertEquals(at(17, api.timeZone()), stops[1].departureTime)
        assertEquals("3", stops[1].departureDelay)
        assertEquals("4", stops[1].platform)
    }

    @Test fun polishSourceFailureReachesCallerAsException() {
        val source = country(Country.PL)
        assertTrue(source is TimetableScraper)
        // No fallback source is set for Poland, so nothing can stand in for the scraper's result.
        assertNull(ApiProvider.getFallbackSource())
        val result = try {
            source.fetchStations("5100028", false, false)
        } catch (e: Exception) {
            null
        }
        // Any list returned would fail this check, so the test passes only when fetchStations
        // throws.
        assertNull(result)
    }
}

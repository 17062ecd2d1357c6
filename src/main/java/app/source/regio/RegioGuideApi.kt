/*
 * Implements TimetableSource against the regio-guide public API. Each call fetches one endpoint
 * through the inherited connection, decodes the body text as JSON with Gson and hands the result
 * to the ApiMappers extensions. The overrides adapt those models to the app's StationInfo,
 * ConnectionInfo and StationInfo2 types and format every time as HH:mm in timeZone().
 */
package app.source.regio

import app.journey.DeparturesResponse
import app.journey.JourneyResponse
import app.journey.StationsResponse
import app.source.TimetableSource
import com.google.gson.Gson
import app.model.StationInfo
import model.ConnectionInfo
import model.StationInfo2
import resolver.DelayResolver
import java.io.UnsupportedEncodingException

class RegioGuideApi: TimetableSource() {
    val baseUrl = "https://regio-guide.de/@prd/zupo-travel-information/api/public/ri"

    @Throws(UnsupportedEncodingException::class)
    fun searchStations(name: String): List<Station> {
        val document =
            connection.fetch(
                "$baseUrl/station?query=$name&limit=30&modeOfTransport=REGIONAL_TRAIN,CITY_TRAIN,INTER_REGIONAL_TRAIN,BUS,TRAM,SUBWAY&sortBy=RELEVANCE"
            ).parse()
        val response = Gson().fromJson(document.body().text(), StationsResponse::class.java)
        // A null decode result throws here rather than producing an empty list.
        return response!!.toStations()
    }

    @Throws(UnsupportedEncodingException::class)
    fun getDepartures(
        idStation: String,
        arrivals: Boolean,
        bus: Boolean
    ): List<Departure> {
        // The window is a pair of UTC ISO instants. For arrivals it starts an hour before now, so
        // recent arrivals still show.
        val window = TimeWindows.currentWindow(timeZone(), arrivals)

        // Arrivals ask the arrival board; arrivals also widen the time window.
        val document = connection.fetch(
            "$baseUrl/board/${if (arrivals) "arrival" else "departure"}/$idStation?" +
                    "timeStart=${window.first}&" +
                    "timeEnd=${window.second}&" +
                    "expandTimeFrame=TIME_START" +
                    "&modeOfTransport=HIGH_SPEED_TRAIN,REGIONAL_TRAIN,CITY_TRAIN,INTER_REGIONAL_TRAIN,UNKNOWN,BUS,TRAM,SUBWAY&occupancy=true"
        ).parse()

        val response = Gson().fromJson(document.body().text(), DeparturesResponse::class.java)
        return response!!.toDepartures()
    }

    @Throws(UnsupportedEncodingException::class)
    fun getJourney(id: String): List<JourneyStop> {
        val document = connection.fetch(
            "$baseUrl/journey/$id"
        ).parse()

        val journey = Gson().fromJson(document.body().text(), JourneyResponse::class.java)
        return journey!!.toJourneyStops()
    }

    fun createParser() = RegioParser()

    override fun findStations(query: String): List<StationInfo> =
        searchStations(query).map { StationInfo(it.id, it.name, null) }

    /**
     * Rows fill the arrival or the departure side to match isArrival, with times in the source's
     * own zone.
     */
    override fun fetchStations(stationId: String, showGone: Boolean, isArrival: Boolean): List<ConnectionInfo> =
        getDepartures(stationId, isArrival, true).map { it.toConnection(isArrival, timeZone()) }

    /**
     * Missing arrival or departure times stay null. Delays become minute counts as text, so a
     * 3-minute delay reads "3".
     */
    override fun getRoute(id: String): List<StationInfo2> = getJourney(id).map { stop ->
        StationInfo2(
            stop.name,
            stop.arrTime?.let { formatTime(it, timeZone()) },
            stop.dep?.let { formatTime(it, timeZone()) },
            stop.delayArr?.toString(),
            stop.delayDep?.toString(),
            stop.isCancelled,
            stop.platform
        )
    }

    /**
     * Each call builds a new RegioParser.
     */
    override fun delayResolver(): DelayResolver = createParser()
}

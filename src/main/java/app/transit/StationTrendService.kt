package app.transit

import model.ConnectionInfo
import app.model.StationTrend
import android.util.Log
import app.scrape.SearchScraper
import app.source.TimetableSource
import app.source.rozklad.TimetableScraper

/**
 * Service for fetching train station delay trends.
 * Determines whether trains stopping at a station are typically delayed
 * or punctual based on the listed trains.
 */
class StationTrendService {

    /**
     * Comparator for sorting travels by scheduled time.
     */
    private class TravelComparator(private val arrivals: Boolean) : Comparator<ConnectionInfo> {
        override fun compare(o1: ConnectionInfo, o2: ConnectionInfo): Int {
            val a1 = if (arrivals) o1.arrivalTime else o1.departureTime
            val a2 = if (arrivals) o2.arrivalTime else o2.departureTime
            // Times are compared as strings, and missing ones sort first. With zero-padded "HH:mm"
            // this is chronological within one day, but trains after midnight sort before
            // late-evening ones.
            return compareValues(a1 ?: "", a2 ?: "")
        }
    }

    /**
     * Fetch delay trend for a station.
     *
     * @param stationName Display name of the station
     * @param stationId The API ID of the station
     * @param useApiB Whether to use ApiB or ApiR
     * @param arrivals Whether to check arrivals (true) or departures (false)
     * @param includePast1h Whether to include recently departed trains
     * @return TrendResult indicating if trains are typically delayed, punctual, or unknown
     */
    fun fetchTrend(
        stationName: String,
        stationId: String,
        useApiB: Boolean,
        arrivals: Boolean,
        includePast1h: Boolean
    ): StationTrend {
        val api: TimetableSource = if (useApiB) SearchScraper() else TimetableScraper()

        Log.d("StationTrend", "[$stationName] useApiB=$useApiB, arrivals=$arrivals, includePast1h=$includePast1h, api=${api.javaClass.simpleName}")

        return try {
            val result = computeTrend(api, stationName, stationId, arrivals, includePast1h)

            // If primary API failed and we used ApiB, try ApiR as fallback
            if (result == null && useApiB) {
                Log.d("StationTrend", "[$stationName] Primary API (ApiB) failed, falling back to ApiR")
                return computeTrend(TimetableScraper(), stationName, null, arrivals, includePast1h) ?: StationTrend.Unknown
            }

            result ?: StationTrend.Unknown
        } catch (e: Exception) {
            StationTrend.Unknown
        }
    }

    fun computeTrend(
        api: TimetableSource,
        stationName: String,
        stationId: String?,
        arrivals: Boolean,
        includePast1h: Boolean
    ): StationTrend? {
        return try {
            // Get station ID if not provided
            val id = stationId ?: run {
                val stations = api.findStations(stationName)
                if (stations.isEmpty()) {
                    Log.d("StationTrend", "[$stationName] No stations found via ${api.javaClass.simpleName}")
                    // This return leaves computeTrend, not just run, so the caller sees null and
                    // may fall back.
                    return null
                }
                // Use the first match
                stations.first().id ?: return null
            }

            // Get travels from the station
            val travels = api.fetchStations(id, includePast1h, arrivals)
            Log.d("StationTrend", "[$stationName] Got ${travels.size} travels via ${api.javaClass.simpleName}")

            if (travels.isEmpty()) return null

            // Sort by scheduled time
            val sorted = travels.sortedWith(TravelComparator(arrivals))
            Log.d("StationTrend", "[$stationName] Using ${sorted.size} travels (sorted by scheduled time)")

            // Log each train's delay
            val trainDelays = sorted.map { travel ->
                val rawDelay = travel.delayText
                val parsed = rawDelay?.let { raw ->
                    raw.replace(Regex("[^\\d-]+"), "").toIntOrNull()
                }
                Triple(travel.trainNumber, rawDelay, parsed)
            }
            trainDelays.forEach { (num, raw, parsed) ->
                Log.d("StationTrend", "[$stationName]   Train $num: raw=\"$raw\" -> parsed=$parsed min")
            }

            // Calculate delays
            val delays = trainDelays.mapNotNull { (_, _, parsed) -> parsed }

            if (delays.isEmpty()) {
                Log.d("StationTrend", "[$stationName] No parseable delays")
                return StationTrend.Unknown
            }

            // Integer division rounds down: 2 of 3 delayed gives 66.
            val delayedCount = delays.count { it >= 10 }
            val percent = delayedCount * 100 / delays.size
            Log.d("StationTrend", "[$stationName] Total=${delays.size}, delayed(>=10min)=$delayedCount, percent=$percent%")
            StationTrend.fromPercent(percent)

        } catch (e: Exception) {
            Log.e("StationTrend", "[$stationName] Error: ${e.message}")
            null
        }
    }

    companion object

}

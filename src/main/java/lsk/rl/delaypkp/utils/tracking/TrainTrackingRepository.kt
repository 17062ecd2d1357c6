package lsk.rl.delaypkp.utils.tracking

import android.util.Log
import model.SourceType
import model.StationInfo2
import app.api.ApiProvider
import app.source.regio.RegioGuideApi
import app.source.rozklad.TimetableScraper
import app.scrape.SearchScraper
import app.timetable.CzTabuleApi
import app.source.TimetableSource
import tracking.TrackingData
import train.TrainPosition
import app.transit.StationStatus
import app.transit.TrainDelayCalculator

/**
 * Fetches train data from the timetable APIs.
 * Resolves timetable source, calls API, computes delays and train position.
 */
object TrainTrackingRepository {
    /**
     * Status calculator — computes per-station statuses.
     */
    val statusResolver = TrainDelayCalculator()

    /**
     * Full fetch + position + delay + platform.
     */
    fun fetchUpdate(params: TrackingData): TrackingResult {
        // A new API client is built on every fetch.
        val api = createApi(params.trackingType)
        if (api == null) {
            Log.e("TrainTrackingRepository", "No API available for source: ${params.trackingType}")
            return TrackingResult.Error("No API available")
        }

        // Any exception from either strategy becomes an `Error` result carrying its message, or
        // "Unknown error" if the message is null.
        return try {
            // Strategy depends on whether the source supports train search.
            if (api.supportsTrainSearch() && params.trainNumber.isNotEmpty()) {
                fetchByTrainNumber(api, params)
            } else {
                fetchByStationId(api, params)
            }
        } catch (e: Exception) {
            Log.e("TrainTrackingRepository", "Failed to fetch train update", e)
            TrackingResult.Error(e.message ?: "Unknown error")
        }
    }

    /**
     * Looks up a train by its number.
     * Gets full station list, computes per-station statuses, builds position,
     * and resolves the tracked station's platform from the connection board.
     */
    private fun fetchByTrainNumber(api: TimetableSource, tracking: TrackingData): TrackingResult {
        val stations = api.getRoute(tracking.trainId)
        if (stations.isEmpty()) {
            return TrackingResult.Error("No station data")
        }
        val statuses = statusResolver.computeStatuses(stations)
        val position = buildPosition(stations, statuses)
        val delay = findDelayText(stations, statuses)
        // This makes a second request to the station board. Its failures only yield a null
        // platform, never an `Error`.
        val platform = resolvePlatform(api, tracking)
        return TrackingResult.Success(
            stations = stations,
            position = position,
            delay = delay,
            platform = platform
        )
    }

    /**
     * Looks up a tracked station in its departures/arrivals board.
     * Finds the matching connection by name, returns its delay + platform.
     * No station list.
     */
    private fun fetchByStationId(api: TimetableSource, tracking: TrackingData): TrackingResult {
        val stationId = tracking.stationId
        if (stationId.isNullOrEmpty()) {
            return TrackingResult.Error("No station ID for station list lookup")
        }

        val isArrival = tracking.isArrival

        // The third argument is `isArrival`.
        val connections = api.fetchStations(stationId, true, isArrival)

        // Names are matched after trimming, with exact case-sensitive equality. The first match
        // wins.
        val matched = connections.find {
            it.stationName?.trim()?.equals(tracking.stationName?.trim()) == true
        }

        if (matched == null) {
            // A null `stationName` is passed as an empty string.
            return TrackingResult.StationListNoMatch(tracking.trainNumber, tracking.stationName ?: "")
        }

        // Arrivals read `arrivalDelay`; departures read `departureDelay`.
        val delay = if (isArrival) matched.arrivalDelay else matched.departureDelay
        val platform = if (isArrival) matched.platform else matched.platform

        return TrackingResult.Success(
            stations = emptyList(),
            position = TrainPosition.Unavailable,
            delay = delay,
            platform = platform
        )
    }

    /**
     * Determines the train position from passed/current/upcoming station statuses.
     * Finds last passed and next current, counts stations remaining, extracts delay.
     */
    fun buildPosition(
        stations: List<StationInfo2>,
        statuses: List<StationStatus>
    ): TrainPosition {
        // `stations` and `statuses` are read by the same index, so they must be aligned and equal
        // in length.
        if (stations.isEmpty() || statuses.isEmpty()) return TrainPosition.Unavailable

        // Every station passed: report the last one, with placeholders for missing values.
        if (statuses.all { it == StationStatus.PASSED }) {
            val last = stations.last()
            return TrainPosition.Approximate(
                last.stationName ?: "?",
                last.time ?: "?"
            )
        }

        // Find where the train is.
        val currentIdx = statuses.indexOfFirst { it == StationStatus.CURRENT }
        // Either index may be -1, in which case the corresponding name below is null.
        val lastPassedIdx = statuses.indexOfLast { it == StationStatus.PASSED }

        // Names of the two stations flanking the current position.
        val currentStationName = if (currentIdx >= 0) stations[currentIdx].stationName else null
        val previousStationName = if (lastPassedIdx >= 0) stations[lastPassedIdx].stationName else null

        // Number of stations not yet passed (current + upcoming).
        val stationsRemaining = statuses.count { it == StationStatus.UPCOMING || it == StationStatus.CURRENT }
        val currentStation = if (currentIdx >= 0) stations[currentIdx] else null
        val delayText = findDelayText(stations, statuses)

        return TrainPosition.Between(
            currentStationName,
            previousStationName,
            stationsRemaining,
            delayText,
            currentStation?.platform,
            currentStation?.let { s -> s.time }
        )
    }

    /**
     * Finds current station's delay; falls back to last passed station's delay.
     */
    private fun findDelayText(
        stations: List<StationInfo2>,
        statuses: List<StationStatus>
    ): String? {
        // Try current station first.
        val currentIdx = statuses.indexOfFirst { it == StationStatus.CURRENT }
        // The current station prefers `arrivalDelay` over `departureDelay`. The passed-station
        // fallback below uses the reverse order.
        if (currentIdx >= 0) {
            val s = stations[currentIdx]
            return s.arrivalDelay ?: s.departureDelay
        }

        // If no current station, use last passed station.
        val lastPassedIdx = statuses.indexOfLast { it == StationStatus.PASSED }
        if (lastPassedIdx >= 0) {
            val s = stations[lastPassedIdx]
            return s.departureDelay ?: s.arrivalDelay
        }

        // Neither a current nor a passed station — can't determine delay.
        return null
    }

    /**
     * Cross-references the tracked station in the connection board to
     * find its current platform assignment. Returns null if not found.
     */
    private fun resolvePlatform(api: TimetableSource, tracking: TrackingData): String? {
        val stationId = tracking.stationId
        if (stationId.isNullOrEmpty()) return null
        return try {
            val connections = api.fetchStations(stationId, true, tracking.isArrival)
            val match = connections.find {
                it.stationName?.trim()?.equals(tracking.stationName?.trim()) == true
            }
            // A blank platform is treated the same as no match.
            match?.platform?.takeIf { pl -> pl.isNotBlank() }
        } catch (e: Exception) {
            Log.e("TrainTrackingRepository", "Failed to resolve platform from station list", e)
            null
        }
    }

    /**
     * Picks the API client for the source type.
     * @return A concrete implementation of TimetableSource or null if none is available.
     */
    fun createApi(source: SourceType): TimetableSource? {
        // Sources without a dedicated client fall back to `ApiProvider.createDefault()`.
        return when (source) {
            SourceType.PL_ROZKLAD_PKP -> TimetableScraper()
            SourceType.PL_BILKOM -> SearchScraper()
            SourceType.DE_REGIO_GUIDE -> RegioGuideApi()
            SourceType.CZ_TABULE -> CzTabuleApi()
            else -> ApiProvider.createDefault()
        }
    }
}

package lsk.rl.delaypkp.utils.tracking

import model.StationInfo2
import train.TrainPosition

/**
 * Result of a train tracking update.
 * Sealed class — when using `when (result)`, compiler verifies all cases are handled.
 */
sealed class TrackingResult {
    /**
     * Include the full station list, train position, delay text, and platform.
     *
     * @param stations         Full list from API (empty for station-list lookups).
     * @param position        Computed train position (always present, even if "Unavailable").
     * @param delay           Delay/early text at the tracked station (null = not determined).
     * @param platform        Platform number at the tracked station (null = not determined).
     */
    data class Success(
        val stations: List<StationInfo2>,
        val position: TrainPosition,
        val delay: String?,
        val platform: String?
    ) : TrackingResult()

    /**
     * Fetch failed.
     */
    data class Error(val message: String) : TrackingResult()

    /**
     * The tracked station couldn't be found in the station list.
     */
    data class StationListNoMatch(val trainNumber: String, val stationName: String) : TrackingResult()
}

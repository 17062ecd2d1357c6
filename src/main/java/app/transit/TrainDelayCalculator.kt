package app.transit

import model.StationInfo2
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Calculates train delay status from station schedule data.
 */
class TrainDelayCalculator {

    /**
     * A station's scheduled time in absolute minutes and its delay.
     */
    data class StationMoment(
        val scheduledAbsMinutes: Int?,  // Minutes since midnight, plus 1440 per day rollover
        val delayMinutes: Int
    )

    /**
     * Only the current time is read in this zone; schedule times are compared to it as given.
     */
    val zone: ZoneId = ZoneId.of("Europe/Berlin")
    /**
     * Seconds are optional, and parseTime drops them, so "08:05:30" gives 485.
     */
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm[:ss]")

    /**
     * Computes the status for each station.
     * Returns list of StationStatus values matching the order of input stations.
     */
    fun computeStatuses(stations: List<StationInfo2>): List<StationStatus> {
        if (stations.isEmpty()) return emptyList()

        // Convert to station moments
        val moments = toStationMoments(stations)

        // Calculate actual absolute minutes for each station
        val actualAbsMinutes = moments.map { moment ->
            moment.scheduledAbsMinutes?.let { it + moment.delayMinutes }
        }

        // Find range for nearest minute calculation
        val knownActuals = actualAbsMinutes.filterNotNull()
        if (knownActuals.isEmpty()) {
            // No data available, mark all as UPCOMING
            return stations.map { StationStatus.UPCOMING }
        }

        /**
         * The range ends are taken by position, not min/max, so they are the first and last
         * stations with a known time.
         */
        val rangeStart = knownActuals.first()
        val rangeEnd = knownActuals.last()
        /**
         * Example: range 1380..1500 (23:00 to 01:00) with now 00:30 gives anchors -1410, 30, 1470,
         * 2910; 1470 lies inside, so it is chosen.
         */
        val nearestMinute = nearestMinuteInRange(rangeStart, rangeEnd)

        // Calculate status for each station using nearest minute approach
        val rawStatuses = actualAbsMinutes.map { actual ->
            if (actual != null && nearestMinute >= actual) {
                StationStatus.PASSED
            } else {
                StationStatus.UPCOMING
            }
        }

        // Find first UPCOMING index
        val firstUpcomingIndex = rawStatuses.indexOfFirst { it == StationStatus.UPCOMING }

        // Create mutable list and set CURRENT
        val result = rawStatuses.toMutableList()
        /**
         * Only the first UPCOMING becomes CURRENT. This can be a station with no known time. When
         * all stations passed, none is CURRENT.
         */
        if (firstUpcomingIndex >= 0) {
            result[firstUpcomingIndex] = StationStatus.CURRENT
        }

        return result
    }

    /**
     * Converts station list to station moments with parsed times and delays.
     */
    fun toStationMoments(stations: List<StationInfo2>): List<StationMoment> {
        var dayOffset = 0
        var lastAbsMinutes: Int? = null

        return stations.mapIndexed { index, station ->
            val timeStr = if (index == stations.lastIndex) station.arrivalTime else (station.departureTime ?: station.arrivalTime)
            val minutes = parseTime(timeStr)

            if (minutes != null) {
                // A time earlier than the previous known one counts as crossing midnight: 23:50
                // then 00:10 gives 1430 and 1450. Unparseable times leave lastAbsMinutes
                // unchanged.
                if (lastAbsMinutes != null && minutes < lastAbsMinutes) {
                    dayOffset += 1440
                }
                lastAbsMinutes = minutes
            }

            val absMinuteValue = minutes?.let { it + dayOffset }

            val delayStr = if (index == stations.lastIndex) {
                station.arrivalDelay ?: station.departureDelay
            } else {
                station.departureDelay ?: station.arrivalDelay
            }

            StationMoment(
                scheduledAbsMinutes = absMinuteValue,
                delayMinutes = parseDelay(delayStr) ?: 0
            )
        }
    }

    /**
     * Parses delay string like "+5" or "-3" into minutes.
     */
    fun parseDelay(delayStr: String?): Int? {
        if (delayStr.isNullOrBlank() || delayStr == "---") {
            return null
        }

        val normalized = delayStr.replace(",", ".")
        // Only the first signed integer is kept: "+12 min" gives 12, "+1,5" gives 1.
        val match = Regex("[-+]?\\d+").find(normalized)
        return match?.value?.toIntOrNull()
    }

    /**
     * Parses time string "HH:mm" or "HH:mm:ss" to minutes since midnight.
     */
    fun parseTime(timeStr: String?): Int? {
        if (timeStr.isNullOrBlank()) return null

        return try {
            val time = LocalTime.parse(timeStr.trim(), timeFormatter)
            time.hour * 60 + time.minute
        } catch (e: DateTimeParseException) {
            null
        }
    }

    /**
     * Picks the current minute, shifted by whole days, that lies nearest to
     * the given range.
     */
    fun nearestMinuteInRange(rangeStart: Int, rangeEnd: Int): Int {
        val now = LocalTime.now(zone)
        val nowMinutes = now.hour * 60 + now.minute
        // Several days are tried because rollovers push absolute minutes past 1440 or 2880.
        val anchors = listOf(
            nowMinutes - 1440,  // Yesterday
            nowMinutes,         // Today
            nowMinutes + 1440,  // Tomorrow
            nowMinutes + 2880   // Day after tomorrow
        )

        fun distance(value: Int): Int = when {
            value < rangeStart -> rangeStart - value
            value > rangeEnd -> value - rangeEnd
            else -> 0
        }

        // On a tie the earlier anchor wins. The list is never empty, so the fallback is never
        // used.
        return anchors.minByOrNull { distance(it) } ?: nowMinutes
    }
}

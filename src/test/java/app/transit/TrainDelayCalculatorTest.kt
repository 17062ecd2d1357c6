/*
 * Feeds TrainDelayCalculator.computeStatuses stops timed relative to the current Berlin time. It
 * checks that each stop comes out as passed, current or upcoming, taking into account delays and a
 * journey that crossed midnight.
 */
package app.transit

import model.StationInfo2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class TrainDelayCalculatorTest {
    private val now = LocalTime.now(ZoneId.of("Europe/Berlin"))
    private fun t(minutes: Long) = now.plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm"))
    /**
     * The stop's arrival and departure are the same time and carry the same delay.
     */
    private fun stop(name: String, time: String, delay: String? = null) =
        StationInfo2(name, time, time, delay, delay)

    @Test fun marksPassedCurrentAndUpcomingStops() {
        // B, 10 minutes past, is passed; C, 20 minutes ahead, is the first stop still to come and
        // so is current.
        val stops = listOf(stop("A", t(-60)), stop("B", t(-10)), stop("C", t(20)), stop("D", t(50)))
        assertEquals(
            listOf(StationStatus.PASSED, StationStatus.PASSED, StationStatus.CURRENT, StationStatus.UPCOMING),
            TrainDelayCalculator().computeStatuses(stops)
        )
    }

    @Test fun delayKeepsALateStopCurrent() {
        // B left 10 minutes ago by the schedule, but at 30 minutes late it is 20 minutes ahead, so
        // it stays current.
        val stops = listOf(stop("A", t(-60)), stop("B", t(-10), "+30"), stop("C", t(40)))
        assertEquals(
            listOf(StationStatus.PASSED, StationStatus.CURRENT, StationStatus.UPCOMING),
            TrainDelayCalculator().computeStatuses(stops)
        )
    }

    @Test fun journeyStartedBeforeMidnightCountsAcrossIt() {
        // The first stop is 22 hours before the second, on the previous day.
        val stops = listOf(stop("A", t(120)), stop("B", t(-60)), stop("C", t(60)), stop("D", t(120)))
        assertEquals(
            listOf(StationStatus.PASSED, StationStatus.PASSED, StationStatus.CURRENT, StationStatus.UPCOMING),
            TrainDelayCalculator().computeStatuses(stops)
        )
    }
}

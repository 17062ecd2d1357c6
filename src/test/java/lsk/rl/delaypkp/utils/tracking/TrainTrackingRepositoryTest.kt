/*
 * Checks two answers of TrainTrackingRepository with no running service: the position built from a
 * stop list with one status per stop, and the result of one update fetched from the Czech board of
 * the class-wide StandInServer.
 */
package lsk.rl.delaypkp.utils.tracking

import app.transit.StationStatus
import model.SourceType
import model.StationInfo2
import org.junit.ClassRule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timetable.StandInServer
import tracking.TrackingData
import train.TrainPosition

@RunWith(RobolectricTestRunner::class)
class TrainTrackingRepositoryTest {

    companion object {
        @ClassRule @JvmField val standIn = StandInServer()
    }

    @Test fun stopListWithEveryStopPassedEndsAtTheLastStopAndItsTime() {
        val stations = listOf(
            StationInfo2("Nürnberg Hbf", null, "10:00", null, "0"),
            StationInfo2("München Hbf", "11:05", null, "4", null)
        )
        // With every stop PASSED, the position is Approximate at the last stop and its arrival,
        // 11:05, not at the first stop's 10:00 departure.
        val position = TrainTrackingRepository.buildPosition(stations, listOf(StationStatus.PASSED, StationStatus.PASSED))
        assertEquals(TrainPosition.Approximate("München Hbf", "11:05"), position)
    }

    @Test fun boardWithoutTheTrackedStationGivesNoMatchWithTheTrainNumber() {
        // Czech board rows carry no station name, so the tracked stop is never found on them.
        val tracking = TrackingData(
            trainId = "R 671", trainNumber = "R 671", brand = "ČD", route = "Praha hl.n. - Brno hl.n.",
            trackingType = SourceType.CZ_TABULE, stationId = "5457076", stationName = "Praha hl.n."
        )
        assertEquals(
            TrackingResult.StationListNoMatch("R 671", "Praha hl.n."),
            TrainTrackingRepository.fetchUpdate(tracking)
        )
    }
}

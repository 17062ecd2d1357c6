/*
 * Robolectric tests of the rows that the list adapters build. They cover a departure row with and
 * without a delay, the stop rows of a route with passed and upcoming stops, and the overnight
 * check of TravelDetailsAdapter.hasArrived. Rows are built through getView with a fresh
 * FrameLayout parent and read by view id.
 */
package app.adapter

import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import lsk.rl.delaypkp.R
import model.ConnectionInfo
import model.SourceType
import model.StationInfo2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resolver.DelayInfo
import resolver.DelayResolver
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    /**
     * One activity set up through Robolectric supplies the context that every adapter in these
     * tests inflates with.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Echoes the brand text in black, so the brand assertions check the adapter and not a colour
     * table.
     */
    private val resolver = object : DelayResolver {
        override fun colorFor(lineId: String?) = DelayInfo(lineId ?: "-", 0xFF000000.toInt())
    }

    /**
     * Only the delay varies: a 10:00 departure on platform 3 from the CZ_TABULE source.
     */
    private fun train(delay: String) = ConnectionInfo(
        brand = "IC", number = "123", departureTime = "10:00", departureDelay = delay,
        platform = "3", relation = "Praha hl.n. - Brno hl.n.", source = SourceType.CZ_TABULE
    )

    private fun departureRow(train: ConnectionInfo): View {
        val adapter = DepartureAdapter(activity, arrayListOf(""), listOf(train), "Praha hl.n.", "5457076", true, resolver)
        return adapter.getView(0, null, android.widget.FrameLayout(activity))
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!

    /**
     * A delay of 5 on 10:00 must show "+5 min." and the corrected time 10:05, and must strike
     * through the scheduled time.
     */
    @Test fun delayedDepartureRowShowsDelayAndCorrectedTime() {
        val row = departureRow(train("5"))
        assertEquals("+5 min.", text(row, R.id.txtOpoznienie).text.toString())
        assertEquals("10:05", text(row, R.id.txtCorrectArrival).text.toString())
        assertEquals(View.VISIBLE, text(row, R.id.txtCorrectArrival).visibility)
        assertTrue(text(row, R.id.txtPrzyjazd).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("IC", text(row, R.id.txtBrand).text.toString())
        assertEquals("123", text(row, R.id.txtTrainNumber).text.toString())
    }

    /**
     * A delay of 0 counts as on time: the delay and corrected time are gone, and the scheduled
     * time has no strike-through flag.
     */
    @Test fun onTimeDepartureRowHidesDelayAndCorrectedTime() {
        val row = departureRow(train("0"))
        assertEquals("10:00", text(row, R.id.txtPrzyjazd).text.toString())
        assertEquals(View.GONE, text(row, R.id.txtOpoznienie).visibility)
        assertEquals(View.GONE, text(row, R.id.txtCorrectArrival).visibility)
        assertEquals(0, text(row, R.id.txtPrzyjazd).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
    }

    @Test fun detailsRowsMarkPassedStopsAndDelays() {
        val zone = ZoneId.of("Europe/Berlin")
        // The adapter compares clock times without dates, so the test keeps clear of midnight and
        // of a minute's turn.
        var now = LocalTime.now(zone)
        // This can wait up to about three minutes: from 23:57:01 it sleeps until just past
        // midnight.
        while (now.isAfter(LocalTime.of(23, 57)) || now.second >= 58) {
            Thread.sleep(1000)
            now = LocalTime.now(zone)
        }
        val hhmm = DateTimeFormatter.ofPattern("HH:mm")
        val passed = now.format(hhmm)
        // minOf alone cannot stop the wrap. At 23:40, plus 30 is 00:10, which is below 23:59, so
        // the isBefore check turns it into 23:59.
        val upcoming = minOf(now.plusMinutes(30), LocalTime.of(23, 59)).let {
            if (it.isBefore(now)) LocalTime.of(23, 59) else it
        }.format(hhmm)
        // The middle stop gives its delays as "3 min" and "3", and both must print as "(+3 min.)".
        // The last stop's "0" must hide its arrival delay.
        val stops = listOf(
            StationInfo2("Nürnberg Hbf", null, passed, null, "0 min", false, null),
            StationInfo2("Ingolstadt Hbf", passed, passed, "3 min", "3", false, null),
            StationInfo2("München Hbf", upcoming, null, "0", null, false, null)
        )
        val adapter = TravelDetailsAdapter(activity, arrayListOf("", "", ""), stops)
        val rows = (0..2).map { adapter.getView(it, null, android.widget.FrameLayout(activity)) }

        fun icon(row: View) = shadowOf(row.findViewById<ImageView>(R.id.imageStation)!!.drawable).createdFromResId
        // Filled icons are expected for the first stop and for the middle stop reached at the
        // current minute, and station_stop for the upcoming last stop.
        assertEquals(R.drawable.station_start_fill, icon(rows[0]))
        assertEquals(R.drawable.station_fill, icon(rows[1]))
        assertEquals(R.drawable.station_stop, icon(rows[2]))

        assertEquals("Ingolstadt Hbf", text(rows[1], R.id.txtCurrentStation).text.toString())
        assertEquals("(+3 min.)", text(rows[1], R.id.txtCheckinDelay).text.toString())
        assertEquals("(+3 min.)", text(rows[1], R.id.txtCheckoutDelay).text.toString())
        // The first stop has no arrival, so its arrival side hides.
        assertEquals(View.GONE, text(rows[0], R.id.txtArrival).visibility)
        assertEquals(View.GONE, text(rows[2], R.id.txtCheckinDelay).visibility)
    }

    @Test fun overnightStopIsNotReachedBeforeTheTrainLeaves() {
        // The train leaves within the hour and reaches the stop at 00:00, after midnight.
        val now = LocalTime.now(ZoneId.of("Europe/Berlin"))
        // In the last hour the departure is pinned to 23:59:59, so it never rolls over to the next
        // day and stays later than the clock time of the 00:00 arrival.
        val leaves = if (now.hour < 23) now.plusHours(1) else LocalTime.of(23, 59, 59)
        assertFalse(TravelDetailsAdapter.hasArrived(leaves.format(DateTimeFormatter.ofPattern("HH:mm:ss")), "00:00"))
    }
}

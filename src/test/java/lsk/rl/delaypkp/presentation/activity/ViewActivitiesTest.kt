/*
 * Robolectric tests of the view-based activities: Main's search and quick list, the Station board,
 * TravelDetails, the alarm-days screens and SettingsActivity. Each is started with buildActivity
 * and checked through its public fields. The StandInServer class rule serves timetable data, setUp
 * points timetable.server at it before each test, and the ManifestProviders rule creates the app's
 * providers first. The activities load on background threads, so tests either poll a field or use
 * idleUntil. Intent extras, preference keys and file names are built with LongText.format, so a
 * test must pass the same number the activity uses for that key.
 */
package lsk.rl.delaypkp.presentation.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.model.AlarmRecord
import app.strings.LongText
import app.util.ObjectStore
import app.util.PreferenceHelper
import lsk.rl.delaypkp.ManifestProviders
import lsk.rl.delaypkp.R
import model.SourceType
import org.junit.ClassRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import timetable.StandInServer

@RunWith(RobolectricTestRunner::class)
class ViewActivitiesTest {

    companion object {
        @ClassRule @JvmField val standIn = StandInServer()
        private val server get() = standIn.server
    }

    /** The app starts as the platform starts it: Main's remote config reads its defaults through the default FirebaseApp. */
    @get:Rule val providers = ManifestProviders()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        // System properties outlive a test, and some tests point this one at a missing path, so it
        // is reset before every test.
        System.setProperty("timetable.server", server.baseUrl())
    }

    /**
     * This is captured when the test instance is built, before the providers rule starts
     * Crashlytics, so the handler restored afterwards is the one the JVM had.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    /** Crashlytics, started with the FirebaseApp, would end the test JVM on a later thread's error. */
    @After fun restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }


    /** Runs the main looper until [done] holds; the activities load on their own threads. */
    private fun idleUntil(done: () -> Boolean) {
        // Each round checks the 20-second limit, runs the main looper and sleeps 20 ms. The final
        // idle runs whatever the last background step posted.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun mainSearchOfCzechNameFindsTheMatchingStations() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        main.edtStation.setText("Praha")
        main.btnSearch.performClick()

        // The search runs on its own thread. The picker that would show the results asks for the
        // layout inflater by a hidden service name, so it can't open; the main looper is left
        // unrun here and the results are read where the search leaves them.
        val end = System.currentTimeMillis() + 20_000
        // listOfStations stays null until the search thread assigns it.
        while (main.listOfStations == null) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        assertEquals(listOf("Praha hl.n.", "Praha-Smíchov"), main.listOfStations.map { it.name })
    }

    @Test fun mainQuickListRowsFollowATap() {
        // Two quick-list entries under the same key with suffixes 1 and 2 make row 0 Praha hl.n.
        // and row 1 Brno hl.n.
        PreferenceHelper.putString(context, LongText.format(-20996951710790L) + 1, "Praha hl.n.")
        PreferenceHelper.putString(context, LongText.format(-20996951710790L) + 2, "Brno hl.n.")
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The tapped station moves to the top of the list, and so does its row, though the search
        // that follows fails.
        System.setProperty("timetable.server", server.baseUrl() + "/gone")
        // Tapping row 1 (Brno hl.n.) starts a search against the /gone path, so the search fails.
        main.lvTrains.performItemClick(main.lvTrains.getChildAt(1), 1, 1)
        // The search is done once some progress dialog has been shown and none is still showing.
        idleUntil { ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().let { it.isNotEmpty() && it.none { d -> d.isShowing } } }
        // The order is read only after the failed search ends, showing that the move to the top
        // stayed.
        assertEquals("Brno hl.n.", main.lvTrains.getChildAt(0).findViewById<TextView>(R.id.txtInfo)!!.text.toString())
    }

    @Test fun stationOpensWithItsBoard() {
        // Brno hl.n. has one arriving train: the board's sort compares times through a hidden
        // separator, so a board of two or more trains can't be sorted.
        val intent = Intent(context, Station::class.java)
            .putExtra(LongText.format(-23251809541190L), "5453174")
            .putExtra(LongText.format(-23264694443078L), "Brno hl.n.")
        val station = Robolectric.buildActivity(Station::class.java, intent).setup().get()

        // The adapter is set only once the board has loaded.
        idleUntil { station.travelList.adapter != null }
        // The stored tab key and its "departures" value are hidden keys that differ, so the board
        // opens on arrivals.
        assertEquals(station.getString(R.string.arrivals), station.titleText.text.toString().substringBefore("-"))
        assertEquals(listOf("R 671"), station.trains.map { it.code })
        val row = station.travelList.adapter.getView(0, null, station.travelList)
        // The arrival column shows the train's arrivalTime unchanged, and the delay column reads
        // "+7 min." for this train.
        assertEquals(station.trains[0].arrivalTime, row.findViewById<TextView>(R.id.txtPrzyjazd)!!.text.toString())
        assertEquals("+7 min.", row.findViewById<TextView>(R.id.txtOpoznienie)!!.text.toString())

        // A board that fails after the mode changes shows the error, not the old mode's trains.
        System.setProperty("timetable.server", server.baseUrl() + "/gone")
        // Changing the mode reloads the board against the missing path. trains going back to null
        // marks the failed load.
        station.changeTimeButton.performClick()
        idleUntil { station.trains == null }
    }

    @Test fun travelDetailsOpensWithTheStopsOfTheTrain() {
        val intent = Intent(context, TravelDetails::class.java)
            .putExtra(LongText.format(-25515257306182L), "trip-re1")
            .putExtra(LongText.format(-25528142208070L), "RE 1")
            .putExtra(LongText.format(-25760070442054L), SourceType.DE_REGIO_GUIDE.name)
        val details = Robolectric.buildActivity(TravelDetails::class.java, intent).setup().get()

        // The stop list gets its adapter once the trip has loaded.
        idleUntil { details.travelDetailsList.adapter != null }
        assertEquals("RE 1", details.trainNumberText.text.toString())
        val list = details.travelDetailsList
        // Each row is built through the adapter and its station name read, giving the stops in
        // list order.
        val names = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.txtCurrentStation)!!.text.toString()
        }
        assertEquals(listOf("Nürnberg Hbf", "Ingolstadt Hbf", "München Hbf"), names)
        // No destination, arrival time or operator came with the trip, so both alarm buttons hide.
        assertEquals(View.GONE, details.alarmButton.visibility)
    }

    /**
     * The trip an alarm is set for: train "RE 1", destination "München Hbf", arrival "10:15".
     */
    private fun alarmDaysIntent() = Intent(context, AlarmDaysActivity::class.java)
        .putExtra(LongText.format(-25528142208070L), "RE 1")
        .putExtra(LongText.format(-25605451619398L), "München Hbf")
        .putExtra(LongText.format(-25695645932614L), "10:15")

    @Test fun alarmDaysSavesTheTripAsARecord() {
        val days = Robolectric.buildActivity(AlarmDaysActivity::class.java, alarmDaysIntent()).setup().get()
        // Saturday is toggled on top of the screen's starting selection before saving.
        days.saturdayToggle.performClick()
        days.saveButton.performClick()

        val saved = ObjectStore.loadList(context.applicationInfo.dataDir, LongText.format(-18222402837574L))
        val record = saved.single() as AlarmRecord
        assertEquals("RE 1", record.trainNumber)
        assertEquals("München Hbf", record.destination)
        assertEquals("10:15", record.arrivalTime)
        // After the toggle, the record holds six days on and one off.
        assertEquals(listOf(true, true, true, true, true, true, false), record.days.toList())
        // Saving starts the alarm list screen and finishes the days screen.
        val listIntent = shadowOf(days).nextStartedActivity
        assertEquals(AlarmDaysListActivity::class.java.name, listIntent.component!!.className)
        assertTrue(days.isFinishing)

        // The list screen gets the trip with the new record's key, and its add button hands the trip on.
        assertEquals(record.key, listIntent.getStringExtra(LongText.format(-18273942445126L)))
        val list = Robolectric.buildActivity(AlarmDaysListActivity::class.java, listIntent).setup().get()
        list.addAlarmButton.performClick()
        assertEquals("RE 1", shadowOf(list).nextStartedActivity.getStringExtra(LongText.format(-25528142208070L)))
    }

    @Test fun alarmDaysShowsTheErrorWhenTheAlarmsCannotBeRead() {
        // Writing plain text where the alarm list is read makes the saved list unreadable, so
        // saving shows the error toast instead.
        File(context.applicationInfo.dataDir, LongText.format(-18222402837574L)).writeText("no list")
        val days = Robolectric.buildActivity(AlarmDaysActivity::class.java, alarmDaysIntent()).setup().get()
        days.saveButton.performClick()
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast())
    }

    @Test fun alarmListShowsItsRecordsAndLongPressRewritesTheList() {
        // The add screen, the list and the long-press each name their file by a different hidden
        // key, so each is given its own file here.
        val dir = context.applicationInfo.dataDir
        // One bundle of train number, destination and time builds both records.
        val extras = android.os.Bundle().apply {
            putString(LongText.format(-25528142208070L), "R 671")
            putString(LongText.format(-25605451619398L), "Brno hl.n.")
            putString(LongText.format(-25695645932614L), "7:05")
        }
        // Both files get the same single record with all seven days off.
        ObjectStore.saveList(dir, LongText.format(-18462921006150L), arrayListOf(AlarmRecord(extras, BooleanArray(7))), false)
        ObjectStore.saveList(dir, LongText.format(-18523050548294L), arrayListOf(AlarmRecord(extras, BooleanArray(7))), false)

        val list = Robolectric.buildActivity(AlarmDaysListActivity::class.java).setup().get()
        // With a record loaded, the list is visible and the empty layout is hidden.
        assertEquals(View.VISIBLE, list.alarmListView.visibility)
        assertEquals(View.GONE, list.emptyLayout.visibility)
        val row = list.alarmListView.adapter.getView(0, null, list.alarmListView)
        assertEquals("Brno hl.n.", row.findViewById<TextView>(R.id.txtDest)!!.text.toString())
        assertEquals("7:05", row.findViewById<TextView>(R.id.txtPrzyjazd)!!.text.toString())
        assertEquals("R 671", row.findViewById<TextView>(R.id.txtTrainNumber)!!.text.toString())

        // Long-pressing row 0 removes its record and writes the list back, leaving it empty.
        list.alarmListView.onItemLongClickListener.onItemLongClick(list.alarmListView, row, 0, 0)
        assertTrue(ObjectStore.loadList(dir, LongText.format(-18574590155846L)).isEmpty())
    }

    @Test fun settingsSwitchesSaveTheirValues() {
        // The tab index is stored as the string "1".
        PreferenceHelper.putString(context, LongText.format(-10835059088454L), "1")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val root = settings.findViewById<View>(android.R.id.content)!!
        // The stored tab index is the one selected again.
        assertEquals(1, root.findViewById<Spinner>(R.id.spinner_tab)!!.selectedItemPosition)
        root.findViewById<View>(R.id.switch_show_trains_have_gone)!!.performClick()
        // The click stores true under the switch's key.
        assertTrue(PreferenceHelper.getBoolean(context, LongText.format(-11968930454598L), false))

        root.findViewById<View>(R.id.switch_dark_mode)!!.performClick()
        // The dark-mode switch stores a string value rather than a boolean.
        assertEquals(LongText.format(-12063419735110L), PreferenceHelper.getString(context, LongText.format(-12114959342662L)))
    }
}

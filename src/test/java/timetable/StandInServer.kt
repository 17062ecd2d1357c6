/*
 * server is lateinit, so reading it before before() runs throws; after() clears the property
 * first, then stop(0) closes the server without waiting for open exchanges.
 */
package timetable

import org.junit.rules.ExternalResource

/**
 * The stand-in timetable server for one test class: started before its tests with the app's
 * requests pointed at it (the system property `timetable.server`), stopped after them.
 */
class StandInServer : ExternalResource() {
    lateinit var server: TimetableServer
        private set

    override fun before() {
        server = TimetableServer.start()
        System.setProperty("timetable.server", server.baseUrl())
    }

    override fun after() {
        System.clearProperty("timetable.server")
        server.stop()
    }
}

/*
 * TimetableSource is the base every source extends. Callers hold a TimetableSource and call its
 * open methods, whose defaults give an empty list, null, "Europe/Berlin" or true, so a source
 * overrides only what it offers. Each source object owns one HttpClient in connection. Every
 * request goes through redirect, so a single system property can point all traffic at another
 * server without changing any source.
 */
package app.source

import app.model.StationInfo
import model.ConnectionInfo
import model.StationInfo2
import org.jsoup.Connection
import org.jsoup.Jsoup
import resolver.DelayResolver

/**
 * A timetable source: station search, a station's board, a train's route and the colours of its
 * rows. Callers use these names; each source answers them through its own methods.
 */
abstract class TimetableSource {

    /** The HTTP access every request of a source goes through. */
    class HttpClient {
        /**
         * Only fetch sets this fixed browser user agent; a Connection taken from connect alone
         * goes out without it.
         */
        private val userAgent =
            "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.130 Safari/537.36"

        /**
         * A connection to [url]. The system property `timetable.server` (for example
         * `http://127.0.0.1:8080`) replaces the scheme and host of the address; unset, the address
         * stands as written.
         */
        fun connect(url: String): Connection = Jsoup.connect(redirect(url))

        /** GETs [url]; an HTTP error status throws. */
        fun fetch(url: String): Connection.Response =
            connect(url).userAgent(userAgent).ignoreContentType(true).timeout(0)
                .method(Connection.Method.GET).execute()

        private fun redirect(url: String): String {
            // The trailing slash is trimmed because the kept path already starts with one; without
            // the trim the joined address would contain a double slash.
            val server = System.getProperty("timetable.server")?.trimEnd('/')
            if (server.isNullOrEmpty()) return url
            // The match covers the scheme and everything up to the first slash after it, so the
            // port and any user info are replaced as well.
            val host = Regex("^https?://[^/]+").find(url) ?: return url
            // range.last is the index of the host's last character, so the substring keeps the
            // path and query with their leading slash. For example, a server value ending in
            // ":8080" followed by the kept "/a?b" forms the new address, and an address with no
            // path leaves the server value alone.
            return server + url.substring(host.range.last + 1)
        }
    }

    /**
     * Made once per source instance and shared by all of that source's requests; it holds no
     * per-request state.
     */
    val connection = HttpClient()

    /** The zone the source's times are given in: Central European time, which TrainDelayCalculator reads them in. */
    open fun timeZone(): String = "Europe/Berlin"

    /** Stations whose names match [query]. */
    open fun findStations(query: String): List<StationInfo> = emptyList()

    /** The board of a station: departures, or arrivals when [isArrival]. */
    open fun fetchStations(stationId: String, showGone: Boolean, isArrival: Boolean): List<ConnectionInfo> = emptyList()

    /** The stops of a train's route. */
    open fun getRoute(id: String): List<StationInfo2> = emptyList()

    /** Colours and labels of the board's rows, or null where the source has none. */
    open fun delayResolver(): DelayResolver? = null

    /** Whether a train can be looked up by its number. */
    open fun supportsTrainSearch(): Boolean = true
}

/*
 * Scrapes one timetable website for three lookups: a station search read as JSON, a departure or
 * arrival board read as HTML, and a per-stop listing for one route. The TimetableSource overrides
 * near the end pass each lookup to a fetch method. Each request sends the same user agent, accepts
 * HTTP error statuses and any content type, and is parsed at once. The board fetch splits its
 * query with extractCategory and extractPlace. When the board has rows, it calls
 * enrichEventDetails, which loads a second page and rewrites each matching event's category in
 * place.
 */
package app.scrape

import app.strings.LongText
import model.ConnectionInfo
import model.SourceType
import app.model.StationInfo
import model.StationInfo2
import app.source.TimetableSource
import resolver.DelayResolver
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import parser.HtmlResultParser
import transit.api.model.StationSearchResponse

/**
 * Timetable source that scrapes station search results, departure/arrival boards
 * and per-station listings from HTML pages.
 */
class SearchScraper() : TimetableSource() {

    /**
     * Sent as the User-Agent header by every request in this class, including the one in
     * enrichEventDetails.
     */
    private val userAgent: String = LongText.format(-3151567942L)

    /**
     * Prefix for the search, board and listing requests; enrichEventDetails connects to its own
     * complete URL instead.
     */
    private val baseUrl : String = LongText.format(-441238232134L)

    /**
     * A new HtmlResultParser is built on every read, so each delayResolver() call returns a
     * separate instance.
     */
    val parser: DelayResolver
        get() {
            return HtmlResultParser()
        }

    private val gson = Gson()
    /**
     * Shared by the search, board and listing fetches; each one overwrites it and reads it back
     * immediately, so the value only reflects the most recent of those calls.
     */
    private var lastResponse: Connection.Response? = null

    fun fetchSearchResults(query: String): List<StationInfo> {
        val baseUrl = getBaseUrl()

        // Kotlin's replace swaps every occurrence of the first string, and the result is
        // concatenated into the URL between two fixed pieces.
        val connection = Jsoup.connect(baseUrl + LongText.format(-540022479942L) + query.replace(LongText.format(-617331891270L), LongText.format(-625921825862L)) + LongText.format(-634511760454L))
            .ignoreContentType(true)
            .ignoreHttpErrors(true)
            .userAgent(userAgent)
            .method(Connection.Method.GET)

        // Because ignoreHttpErrors is set, an error status does not throw here; its body goes to
        // Gson and either parses or ends in the JsonSyntaxException branch.
        lastResponse = connection.execute()
        val jsonResponse = lastResponse!!.body()
        try {
            val rawList = gson.fromJson(jsonResponse, StationSearchResponse::class.java).stations

            // A response without a station list gives an empty list, not null; languageCode is
            // always left null.
            return rawList?.map { data ->
                StationInfo(id = data.stationId,
                    name = data.name, languageCode = null)
            } ?: listOf()
        }catch (e: JsonSyntaxException){
            // Only malformed JSON is caught; network failures from execute() propagate to the
            // caller.
            e.printStackTrace()
            return listOf()
        }
    }

    fun fetchScheduleEvents(query: String, isEarlier: Boolean, isDeparture: Boolean): List<ConnectionInfo> {
        val baseUrl = getBaseUrl()
        // isDeparture picks the mode sent to the server and, further down, which time and note
        // fields receive the row's time.
        val searchModeType = if(isDeparture) LongText.format(-1695368682566L) else LongText.format(-1716843519046L)
        // With isEarlier, the request goes out for an hour ago, e.g. 00:30 becomes 23:30 of the
        // previous day, and dateStr and timeStr come from that same shifted instant.
        val calendar = Calendar.getInstance().apply {
            if (isEarlier) add(Calendar.HOUR_OF_DAY, -1)
        }
        val dateStr = SimpleDateFormat(LongText.format(-1742613322822L), Locale.US).format(calendar.time)
        val timeStr = SimpleDateFormat(LongText.format(-1798447897670L), Locale.US).format(calendar.time)
        // The extracted station part is sent as a parameter and is reused as the station for
        // enrichEventDetails.
        val direction = extractCategory(query)
        val param = LongText.format(-1824217701446L)
        lastResponse = Jsoup.connect(baseUrl +param)
            .data(LongText.format(-1892937178182L), direction)
            .data(LongText.format(-1918706981958L), extractPlace(query))
            .data(LongText.format(-1948771753030L), dateStr)
            .data(LongText.format(-1970246589510L), timeStr)
            .data(LongText.format(-1991721425990L), searchModeType)
            .ignoreContentType(true)
            .ignoreHttpErrors(true)
            .userAgent(userAgent)
            .method(Connection.Method.GET)
            .execute()

        val eventList = mutableListOf<ConnectionInfo>()

        val html = lastResponse!!.parse()
        val rows = html.select(LongText.format(-2030376131654L))

        // A row that throws is logged and skipped, so one malformed row does not drop the rest of
        // the board.
        for (row in rows) {
            try {
                val firstCol = row.selectFirst(LongText.format(-2111980510278L))
                val category = firstCol?.text()?.trim() ?: LongText.format(-2193584888902L)
                // The first part becomes brand, passed as number; any remaining parts are rejoined
                // as type, passed as category. A cell split into p1, p2, p3 gives brand p1 and
                // type p2+separator+p3.
                val catParts = category.split(LongText.format(-2197879856198L))
                val brand = catParts.firstOrNull() ?: LongText.format(-2206469790790L)
                val type = if (catParts.size > 1) catParts.drop(1).joinToString(LongText.format(-2210764758086L)) else LongText.format(-2219354692678L)

                val secondCol = row.selectFirst(LongText.format(-2223649659974L))
                val timeStr = secondCol?.text()?.trim() ?: LongText.format(-2262304365638L)
                val rawTrack = secondCol?.attr(LongText.format(-2275189267526L)) ?: LongText.format(-2343908744262L)
                // Three replacements and a trim are applied only when the attribute is non-empty;
                // otherwise a fixed value is used.
                val trackStr = if (rawTrack.isNotEmpty()) rawTrack.replace(LongText.format(-2348203711558L), LongText.format(-2356793646150L)).replace(LongText.format(-2361088613446L), LongText.format(-2369678548038L)).replace(LongText.format(-2373973515334L), LongText.format(-2382563449926L)).trim() else LongText.format(-2266599332934L)

                val thirdCol = row.selectFirst(LongText.format(-2386858417222L))
                val destStr = thirdCol?.text()?.trim() ?: LongText.format(-2421218155590L)

                val fourthCol = row.selectFirst(LongText.format(-2425513122886L))
                val operatorStr = fourthCol?.text()?.trim() ?: LongText.format(-2485642665030L)

                // Stays null when the row has no matching cell, and is stored as destination.
                val viaStr = row.selectFirst(LongText.format(-2489937632326L))
                    ?.text()?.trim()

                val infoLink = row.selectFirst(LongText.format(-2532887305286L))
                val route = infoLink?.attr(LongText.format(-2683211160646L)) ?: LongText.format(-2704685997126L)
                // Only one side gets the row's time; the other side gets a null time and a fixed
                // note.
                eventList.add(
                    ConnectionInfo(
                        id = route,
                        category = type,
                        number = brand,
                        relation = destStr,
                        brand = operatorStr,
                        departureTime = if (isDeparture) timeStr else null,
                        departureNote = if (isDeparture) null else LongText.format(-2708980964422L),
                        arrivalTime = if (!isDeparture) timeStr else null,
                        arrivalNote = if (!isDeparture) null else LongText.format(-2717570899014L),
                        platform = trackStr,
                        destination = viaStr,
                        source = SourceType.PL_BILKOM
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // isTrainNums is the inverse of isDeparture, so an arrival board asks the second page for
        // one mode and a departure board for the other.
        if (eventList.isNotEmpty()) {
            enrichEventDetails(eventList, direction, !isDeparture, isEarlier)
        }
        return eventList
    }

    /**
     * Loads a second board for the station and appends the details found there
     * to the category of each matching event. Failures are ignored.
     */
    fun enrichEventDetails(events: List<ConnectionInfo>, station: String, isTrainNums: Boolean, isEarlier : Boolean) {
        // Any exception ends enrichment silently; events already rewritten in the loop below keep
        // their new category.
        try {
            val mode = if(isTrainNums) LongText.format(-2726160833606L) else LongText.format(-2743340702790L);
            val conn = Jsoup
                .connect(LongText.format(-2760520571974L))
                .data(LongText.format(-2885074623558L), LongText.format(-2936614231110L))
                .data(LongText.format(-2949499132998L), LongText.format(-2975268936774L))
                .data(LongText.format(-2992448805958L), LongText.format(-3031103511622L))
                .data(LongText.format(-3035398478918L), LongText.format(-3104117955654L))
                .data(LongText.format(-3117002857542L), LongText.format(-3185722334278L))
                .data(LongText.format(-3198607236166L), LongText.format(-3267326712902L))
                .data(LongText.format(-3280211614790L), LongText.format(-3348931091526L))
                .data(LongText.format(-3361815993414L), LongText.format(-3447715339334L))
                .data(LongText.format(-3452010306630L), mode)
                .data(LongText.format(-3494959979590L), station)
                .ignoreContentType(true)
                .ignoreHttpErrors(true)
                .userAgent(userAgent)
                .method(Connection.Method.GET)

            // The extra parameter is computed from a fresh Calendar minus one hour, so it tracks
            // the same shift as fetchScheduleEvents.
            if (isEarlier) {
                conn.data(LongText.format(-3546499587142L), SimpleDateFormat(LongText.format(-3520729783366L), Locale.US).format(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }.time))
            }
            val response = conn.execute()
            val body = response.body()
            // When the body contains this marker text, the events are left unchanged.
            if (body.contains(LongText.format(-3610924096582L))) return
            val map = mutableMapOf<String, String>()
            val parse = response.parse().select(LongText.format(-3709708344390L)).select(LongText.format(-3782722788422L))
            for (row in parse) {
                // Rows with neither class are skipped.
                if (!row.hasClass(LongText.format(-3855737232454L)) && !row.hasClass(LongText.format(-3877212068934L))) continue
                val tds = row.select(LongText.format(-3894391938118L))
                val timeCell = tds.text()
                // The text of all cells is joined and split by the regex, with trailing empty
                // pieces dropped; if the pieces were "a", "12:05", "b", the key would be "12:05".
                val tempTime = Regex(LongText.format(-3993176185926L)).split(timeCell, 0).dropLastWhile { it.isEmpty() }

                if (tempTime.size > 1) {
                    val schedule = tempTime[1]
                    val destinationCell = row.select(LongText.format(-4001766120518L)).text()

                    if (destinationCell.contains(LongText.format(-4074780564550L))) {
                        // Text starting six characters after the marker's first occurrence becomes
                        // the stored value; a later row with the same key overwrites an earlier
                        // one.
                        val split2 = destinationCell.substring(destinationCell.indexOf(LongText.format(-4104845335622L)) + 6)
                        map[schedule] = split2.trim()
                    }
                }
            }

            // Each event's category is looked up whole, then by its first split part; on a hit it
            // is replaced with the old category, a space and the stored text. Events without a
            // category are skipped.
            events.forEach { event ->
                val time = event.category ?: return@forEach
                val finalPlatform: String? = map.get(time) ?: map.get(time.split(LongText.format(-4199334616134L)).first())
                if (finalPlatform != null) event.category = time + " " + finalPlatform
            }

        } catch (e: Exception) {}
    }

    /**
     * indexOf returns -1 when the start marker is absent, which makes begin 1; the begin > 1 test
     * therefore requires the marker. Without both markers in order, the whole query is returned
     * unchanged.
     */
    fun extractPlace(query: String): String {
        val begin = query.indexOf(LongText.format(-4302413831238L)) + 2
        val end = query.indexOf(LongText.format(-4315298733126L))

        if (begin > 1 && end > begin) {
            return query.substring(begin, end)
        }
        return query
    }

    /**
     * Same rule as extractPlace with a different pair of markers; a start marker at index 0 gives
     * begin 2.
     */
    fun extractCategory(query: String): String {
        val begin = query.indexOf(LongText.format(-4207924550726L)) + 2
        val end = query.indexOf(LongText.format(-4220809452614L))

        if (begin > 1 && end > begin) {
            return query.substring(begin, end)
        }
        return query
    }

    /**
     * The query is appended directly to baseUrl. Every row that parses yields one StationInfo2,
     * always with hasAlert false.
     */
    fun fetchListingEntries(query: String): List<StationInfo2> {
        val baseUrl = getBaseUrl()

        lastResponse = Jsoup.connect(baseUrl+query)
            .ignoreContentType(true)
            .ignoreHttpErrors(true)
            .userAgent(userAgent)
            .method(Connection.Method.GET)
            .execute()

        val resultList = mutableListOf<StationInfo2>()

        val doc = lastResponse!!.parse()
        val rows = doc.select(LongText.format(-780540648518L))

        for (item in rows) {
            try {
                val title = item.selectFirst(LongText.format(-883619863622L))?.text()?.trim()
                val links = item.select(LongText.format(-956634307654L))
                // The first link container supplies the arrival element and the second the
                // departure element; a missing container leaves the element null.
                val tLink : Element? = links.getOrNull(0)
                    ?.selectFirst(LongText.format(-1111253130310L))
                val dLink : Element? = links.getOrNull(1)
                    ?.selectFirst(LongText.format(-1149907835974L))

                var tVal: String? = tLink?.text()?.trim() ?: LongText.format(-1188562541638L)
                var dVal: String? = dLink?.text()?.trim() ?: LongText.format(-1192857508934L)

                // Blank times become null; non-blank times get a fixed suffix appended.
                if (tVal.isNullOrBlank()) tVal = null else tVal += LongText.format(-1197152476230L)
                if (dVal.isNullOrBlank()) dVal = null else dVal += LongText.format(-1214332345414L)

                var tLabel = formatCount(tLink?.attr(LongText.format(-1231512214598L)))
                var dLabel = formatCount(dLink?.attr(LongText.format(-1300231691334L)))

                // Label precedence: with no time, a fixed label; with a number from formatCount,
                // that number; otherwise a label chosen by the link's class, falling back to a
                // default.
                if (tVal == null) {
                    tLabel = LongText.format(-1368951168070L)
                } else if (tLabel == null) {
                    if (tLink?.hasClass(LongText.format(-1386131037254L)) == true)
                        tLabel = LongText.format(-1420490775622L)
                    else if (tLink?.hasClass(LongText.format(-1446260579398L)) == true)
                        tLabel = LongText.format(-1467735415878L)
                    else
                        tLabel = LongText.format(-1493505219654L)
                }

                if (dVal == null) {
                    dLabel = LongText.format(-1510685088838L)
                } else if (dLabel == null) {
                    if (dLink?.hasClass(LongText.format(-1527864958022L)) == true)
                        dLabel = LongText.format(-1562224696390L)
                    else if (dLink?.hasClass(LongText.format(-1587994500166L)) == true)
                        dLabel = LongText.format(-1609469336646L)
                    else
                        dLabel = LongText.format(-1635239140422L)
                }

                resultList.add(
                    StationInfo2(
                        stationName = title,
                        arrivalTime = tVal,
                        departureTime = dVal,
                        arrivalDelay = tLabel,
                        departureDelay = dLabel,
                        hasAlert = false
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return resultList
    }

    /**
     * fetchStations passes showGone as isEarlier and inverts isArrival into isDeparture.
     */
    override fun findStations(query: String): List<StationInfo> = fetchSearchResults(query)

    override fun fetchStations(stationId: String, showGone: Boolean, isArrival: Boolean): List<ConnectionInfo> =
        fetchScheduleEvents(stationId, showGone, !isArrival)

    override fun getRoute(id: String): List<StationInfo2> = fetchListingEntries(id)

    override fun delayResolver(): DelayResolver = parser

    fun getBaseUrl(): String {
        return baseUrl
    }

    /**
     * Returns null for null or blank input and for text that is not an integer after trimming and
     * removing the suffix. Zero maps to a fixed text; any other integer, negatives included, gets
     * a suffix, e.g. "5" becomes 5 plus that suffix.
     */
    fun formatCount(rawString: String?): String? {
        if (rawString.isNullOrBlank()) return null
        val number = rawString.trim().removeSuffix(LongText.format(-711821171782L)).toIntOrNull() ?: return null
        return if (number == 0) LongText.format(-720411106374L) else number.toString() + LongText.format(-746180910150L)
    }
}

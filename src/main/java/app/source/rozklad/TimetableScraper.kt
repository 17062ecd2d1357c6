/*
 * Fetches timetable data over HTTP with Jsoup and turns it into model objects: search reads a JSON
 * array through Gson and mapList, while fetchTimetable and fetchConnections parse HTML rows into
 * ConnectionInfo and StationInfo2 entries. The TimetableSource overrides only delegate to these
 * methods. Each fetching method stores its response in lastResponse before reading it.
 * fetchConnections first passes its path through adjustDateTime, which can move a time in it back
 * one hour and, when that crosses midnight, a date back one day.
 */
package app.source.rozklad

import app.settings.AppSettings
import app.strings.LongText
import app.util.AppContextHolder
import app.util.StringReplacer
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import dto.TrainDto
import kotlinx.coroutines.runBlocking
import model.ConnectionInfo
import model.SourceType
import model.StationInfo2
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import parser.HtmlResultParser
import resolver.DelayResolver
import app.source.TimetableSource
import java.io.UnsupportedEncodingException
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class TimetableScraper : TimetableSource() {
    val logTag = LongText.format(-4603061541958L) + TimetableScraper::class.java.name
    /**
     * Overwritten by every fetch right after execute; fetchConnections and fetchTimetable parse
     * their HTML from it.
     */
    var lastResponse: Connection.Response? = null
    val userAgent = LongText.format(-4628831345734L)
    val limit = 20
    val gson = Gson()
    val baseUrl = LongText.format(-5152817355846L)

    fun createParser(): DelayResolver {
        return HtmlResultParser()
    }

    /**
     * Ищет рейс по номеру и возвращает список найденных поездов
     */
    fun search(trainNumber: String): List<ConnectionInfo> {
        // The train number is appended with one fixed substring replaced and no other encoding.
        val url = baseUrl +
        LongText.format(-6488552184902L) +
        trainNumber.replace(LongText.format(-6583041465414L), LongText.format(-6591631400006L))
        // ignoreContentType lets Jsoup accept a JSON body, and ignoreHttpErrors returns error
        // responses instead of throwing, so error pages reach the parsing below.
        val resp = Jsoup.connect(url)
            .ignoreContentType(true)
            .ignoreHttpErrors(true)
            .userAgent(userAgent)
            .method(Connection.Method.GET)
            .execute()
        lastResponse = resp
        val body = resp.body()
        if (body == LongText.format(-6600221334598L)) return emptyList()
        return try {
            // Only JsonSyntaxException is caught and turned into an empty list; any other failure
            // propagates to the caller.
            val dtoList = gson.fromJson(body, Array<TrainDto>::class.java).toList()
            dtoList.mapList()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            emptyList()
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun searchWithOptions(query: String, withDelay: Boolean, isArrival: Boolean): List<ConnectionInfo> {
        // isArrival is inverted before it becomes the direction flag; withDelay turns the delay window
        // on or off.
        return fetchTimetable(query, !isArrival, withDelay)
    }

    @Throws(UnsupportedEncodingException::class)
    fun fetchConnections(url: String): List<StationInfo2> {
        val adjustedUrl = adjustDateTime(url)
        val response = Jsoup.connect("$baseUrl$adjustedUrl")
            .ignoreContentType(true)
            .ignoreHttpErrors(true)
            .userAgent(userAgent)
            .method(Connection.Method.GET)
            .execute()

        val connections = mutableListOf<StationInfo2>()
        lastResponse = response
        // A body starting with this fixed text yields an empty list without any HTML parsing.
        if (response.body().startsWith(LongText.format(-7321775840326L))) {
            return emptyList()
        }

        val doc = lastResponse!!.parse()
        // The second select searches within the first one's matches, and rows are appended in
        // document order.
        val rows = doc.select(LongText.format(-7493574532166L))
            .select(LongText.format(-7519344335942L))
        rows.forEach {
            parseConnectionRow(connections, it)
        }
        return connections.toList()
    }

    @Throws(UnsupportedEncodingException::class)
    fun fetchTimetable(query: String, from: Boolean, withDelay: Boolean): List<ConnectionInfo> {
        val searchTypeParam = if (from) LongText.format(-5251601603654L) else LongText.format(-5268781472838L)
        val delayParam = if (withDelay) {
            // LocalTime wraps, so at 00:30 this gives 23:30; no date parameter is changed here,
            // unlike adjustDateTime.
            val interval = LocalTime.now().minusHours(1).format(DateTimeFormatter.ofPattern(LongText.format(-5285961342022L)))
            LongText.format(-5311731145798L) + interval
        } else LongText.format(-5341795916870L)
        // query is inserted verbatim, so the caller must pass it already URL-safe.
        val url = baseUrl + LongText.format(-5346090884166L) + limit + LongText.format(-5431990230086L) +
            searchTypeParam + LongText.format(-5986041011270L) + query + delayParam
        val response = Jsoup.connect(url)
            .ignoreContentType(true)
            .ignoreHttpErrors(true)
            .userAgent(userAgent)
            .method(Connection.Method.GET)
            .execute()
        lastResponse = response

        val trainsFound = lastResponse!!.body()
        val foundList = mutableListOf<ConnectionInfo>()
        // Only a body not starting with this fixed text is parsed as HTML; otherwise the list
        // stays empty.
        if (!trainsFound.startsWith(LongText.format(-6063350422598L))) {
            val doc = lastResponse!!.parse()
            val scanResults = doc.select(LongText.format(-6381178002502L))
                .select(LongText.format(-6454192446534L))
            // Rows lacking both classes are skipped, and an exception inside parseTrainRow aborts
            // the whole call.
            scanResults.filter { it.isTrainRow() }
                .forEach { parseTrainRow(foundList, it) }
        }
        return foundList
    }

    /**
     * Вычитает час из времени в адресе, если соответствующая настройка включена.
     * Если время при этом перешло через полночь назад (00:xx → 23:xx), то также уменьшает дату на 1 день.
     */
    fun adjustDateTime(url: String): String {
        var result = url

        // runBlocking blocks the calling thread until the setting is read; a missing value counts
        // as false.
        val showGone = runBlocking {
            AppSettings.loadSetting(AppContextHolder.getAppContext(), AppSettings.showTrainsGoneKey) ?: false
        }

        if (!showGone) return result

        val delayRegex = Regex(LongText.format(-6668940811334L), RegexOption.IGNORE_CASE)
        val timeRegex = Regex(LongText.format(-6832149568582L), RegexOption.IGNORE_CASE)

        // The time pattern is tried first, and only the first match supplies the hour and minute.
        val delayMatch = timeRegex.find(result) ?: delayRegex.find(result)
        if (delayMatch != null) {
            val date = delayMatch.groupValues[1]
            val month = delayMatch.groupValues[2]
            val hour = delayMatch.groupValues[3]
            // getOrNull gives null only when the regex has fewer groups than the index, so the
            // fallbacks to group 3 and then a fixed default apply just in that case.
            val minute = delayMatch.groupValues.getOrNull(4) ?: delayMatch.groupValues.getOrNull(3) ?: LongText.format(-7003948260422L)

            // LocalTime.parse expects two-digit HH:mm text; anything else throws
            // DateTimeParseException out of this method.
            val original = LocalTime.parse("$hour:$minute")
            val updated = original.minusHours(1)
            // Example: 00:15 becomes 23:15 and sets the flag; 01:15 becomes 00:15 and does not.
            val crossedMidnight = (updated.hour == 23 && original.hour == 0)

            // The matched text's prefix picks the regex, which then rewrites every match in the
            // URL with the same shifted time.
            val isPrefix = delayMatch.value.startsWith(LongText.format(-7008243227718L))
            val prefix = if (isPrefix) timeRegex else delayRegex

            val replacedUrl = if (isPrefix)
                prefix.replace(result) {
                    // Characters 0–1 and 3–4 of formatTime's output are read as hours and minutes,
                    // so its pattern must place them there.
                    val hh = formatTime(updated).substring(0, 2)
                    val mm = formatTime(updated).substring(3, 5)
                    "$date$month=$hh${LongText.format(-8782064720966L)}$mm"
                }
            else
                prefix.replace(result) { "$date$month=${formatTime(updated)}" }

            result = replacedUrl

            if (crossedMidnight) {
                // Groups 2 to 4 are read as day, month and year, and group 1 is kept in the
                // replacement.
                val dateRegex = Regex(LongText.format(-7025423096902L))
                val dateMatch = dateRegex.find(result)
                if (dateMatch != null) {
                    val day = dateMatch.groupValues[2]
                    val month2 = dateMatch.groupValues[3]
                    val year = dateMatch.groupValues[4]
                    // If the date fails to parse, the catch leaves the time shifted but the date
                    // unchanged.
                    try {
                        val formatter = DateTimeFormatter.ofPattern(LongText.format(-7227286559814L))
                        // minusDays crosses month and year boundaries, so a first day of a month
                        // becomes the previous month's last day.
                        val updatedDate = LocalDate.parse("$day.$month2.$year", formatter).minusDays(1)
                        val newDateStr = updatedDate.format(formatter)
                        result = dateRegex.replace(result) { "${it.groupValues[1]}${LongText.format(-8863669099590L)}$newDateStr" }
                    } catch (_: Exception) { }
                }
            }
        }
        return result
    }

    private fun formatTime(time: LocalTime): String {
        return time.format(DateTimeFormatter.ofPattern(LongText.format(-8520071715910L)))
    }

    private fun Element.isTrainRow(): Boolean {
        return hasClass(LongText.format(-7622423551046L)) || hasClass(LongText.format(-7643898387526L))
    }

    private fun parseTrainRow(trains: MutableList<ConnectionInfo>, element: Element) {
        // Основная информация
        val info = element.select(LongText.format(-7661078256710L)).text()
        // Parts 0 and 1 become destination and origin text; with fewer than two parts index 1
        // throws out of fetchTimetable.
        val toName = info.split(Regex(LongText.format(-7759862504518L))).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        val fromNameFull = info.split(Regex(LongText.format(-7768452439110L))).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

        // Проверка на дополнительную инфу о поезде
        val infoTrain = element.select(LongText.format(-7777042373702L)).text()
        val trainTypeRaw = if (infoTrain.startsWith(LongText.format(-7850056817734L))) {
            // Skips six characters from the marker's start; without the marker indexOf gives -1,
            // so the text is cut from index 5.
            val endIndex = infoTrain.indexOf(LongText.format(-7880121588806L)) + 6
            "$fromNameFull ${infoTrain.substring(endIndex).trim { it <= ' ' }}"
        } else {
            fromNameFull
        }

        // Прибытие
        val arrival = element.select(LongText.format(-7983200803910L))
        val arrivalTime = if (arrival.size > 0) {
            val delayText = arrival[0].text()
            delayText.replace(Regex(LongText.format(-8107754855494L)), LongText.format(-8124934724678L))
        } else {
            LongText.format(-7974610869318L)
        }

        // Путь
        var platform: String?
        val elements = element.select(LongText.format(-8129229691974L))
        try {
            // Taken from the second-to-last element; too few elements or an empty split throws,
            // and the catch makes the platform null.
            platform = elements[elements.size - 2].text().trim { it <= ' ' }
                .split(Regex(LongText.format(-8185064266822L))).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        } catch (ex: Exception){
            platform =  null
        }

        // Собираем объект
        val current = ConnectionInfo(
            id = element.select(LongText.format(-8193654201414L))
                .select(LongText.format(-8266668645446L)).attr(LongText.format(-8275258580038L)),
            trainName = trainTypeRaw,
            destination = toName,
            code = LongText.format(-8296733416518L),
            departureTime = element.select(LongText.format(-8301028383814L)).text(),
            departureNote = element.select(LongText.format(-8374042827846L)).text(),
            arrivalTime = arrivalTime,
            date = element.select(LongText.format(-8447057271878L)).text(),
            arrivalDelay = arrivalTime,
            platform = platform,
            source = SourceType.PL_ROZKLAD_PKP
        )
        trains.add(current)
    }

    /**
     * showGone becomes withDelay, turning on the one-hour window in fetchTimetable.
     */
    override fun fetchStations(stationId: String, showGone: Boolean, isArrival: Boolean): List<ConnectionInfo> =
        searchWithOptions(stationId, showGone, isArrival)

    override fun getRoute(id: String): List<StationInfo2> = fetchConnections(id)

    override fun delayResolver(): DelayResolver = createParser()

    private fun parseConnectionRow(connections: MutableList<StationInfo2>, element: Element) {
        val raw = element.select(LongText.format(-8889438903366L))

        // The row needs at least four cells, and cells 2 and 3 each stand in for the other when
        // empty.
        var on = raw[2].text()
        var at = raw[3].text()
        if (on.isEmpty()) on = raw[3].text()
        if (at.isEmpty()) at = raw[2].text()

        var onDate = LongText.format(-8902323805254L)
        var atDate = LongText.format(-8928093609030L)
        // For marked text the date comes from a StringReplacer pass and a regex, and the time
        // keeps the text before a second marker, whose absence makes substring throw.
        if (on.startsWith(LongText.format(-8953863412806L))) {

            val onTextProcessed = StringReplacer.replace(on, LongText.format(-8971043281990L), LongText.format(-8988223151174L))
            onDate = onTextProcessed.replace(Regex(LongText.format(-9065532562502L)), LongText.format(-9082712431686L))
            on = on.substring(0, on.indexOf(LongText.format(-9108482235462L))).trim { it <= ' ' }
            onDate += LongText.format(-9087007398982L)
        }
        if (at.startsWith(LongText.format(-9190086614086L))) {

            val atTextProcessed = StringReplacer.replace(at, LongText.format(-9207266483270L), LongText.format(-9224446352454L))
            atDate = atTextProcessed.replace(Regex(LongText.format(-9301755763782L)), LongText.format(-9318935632966L))
            at = at.substring(0, at.indexOf(LongText.format(-9344705436742L))).trim { it <= ' ' }
            atDate += LongText.format(-9323230600262L)
        }

        // Both times get a fixed suffix, and the dates keep their fixed defaults when no marker
        // was found.
        val conn = StationInfo2(
            raw[1].text(),
            on + LongText.format(-9426309815366L),
            at + LongText.format(-9443489684550L),
            onDate,
            atDate,
            false
        )
        connections.add(conn)
    }
}

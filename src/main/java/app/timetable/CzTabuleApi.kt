/*
 * Scrapes a public train departure board site with jsoup and returns the results as ConnectionInfo
 * lists for TimetableSource. A station search takes two requests: a GET collects the session
 * cookies and the hidden ASP.NET form fields, then a POST callback sends them back with the search
 * text, and Gson parses the JSON reply. Boards come from a StationTable page, where the cells of
 * each row are read by fixed position into a StationRow or BoardRow. Each row's toConnection
 * mapper then turns it into a connection. No state besides baseUrl is kept between calls.
 */
package app.timetable

import model.ConnectionInfo
import app.model.StationInfo
import app.source.TimetableSource
import model.StationInfo2
import com.google.gson.Gson
import dto.BoardRow
import dto.StationListResponse
import dto.StationRow
import org.jsoup.Connection
import org.jsoup.Jsoup

class CzTabuleApi : TimetableSource() {

    private val baseUrl = "https://provoz.spravazeleznic.cz/tabule"

    companion object {
        /**
         * Returns the value of the first input with that name, or an empty string when the page
         * has none, so a missing hidden field is posted as empty rather than failing.
         */
        fun findInputValue(document: org.jsoup.nodes.Document, inputName: String): String {
            return document.selectFirst("input[name=$inputName]")?.`val`() ?: ""
        }
    }

    fun isAvailable(): Boolean {
        return false
    }

    fun getConnections(id: String): List<ConnectionInfo> {
        return emptyList()
    }

    fun createQuery(): TimetableQuery {
        return TimetableQuery()
    }



    fun loadStations(name: String): List<ConnectionInfo> {

        val url = getBaseUrl()+"/Pages/StationList.aspx"
        // This GET only gathers state: its cookies and the four hidden fields read below must be
        // sent back in the POST to the same url, so it has to run first.
        val response = connection.connect(url)
            .method(Connection.Method.GET)
            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0 Safari/537.36")
            .execute()

        val cookies = response.cookies()
        val document = response.parse()
        val viewState = findInputValue(document, "__VIEWSTATE")
        val viewStateGenerator = findInputValue(document, "__VIEWSTATEGENERATOR")
        val eventValidation = findInputValue(document, "__EVENTVALIDATION")
        val previousPage = findInputValue(document, "__PREVIOUSPAGE")
        
        //stanice start
        val callbackResponse = connection.connect(url)
            .method(Connection.Method.POST)
            .cookies(cookies)
            .header("X-Requested-With","XMLHttpRequest")
            .header("Accept","*/*")
            .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            .data("__VIEWSTATE", viewState)
            .data("__VIEWSTATEGENERATOR", viewStateGenerator)
            .data("__EVENTVALIDATION", eventValidation)
            .data("__PREVIOUSPAGE", previousPage)
            .data("__EVENTTARGET", "")
            .data("__EVENTARGUMENT", "")
            .data("ctl00\$OGMainContent\$ctl00\$BCBStationSearch", name)
            .data("__CALLBACKID", "ctl00\$OGMainContent\$ctl00\$BCBStationSearch")
            .data("__CALLBACKPARAM", "c0:LBCRI|4;0:24;CBLF|${name.length};$name;")
            .ignoreContentType(true)
            .execute()

        // The callback body wraps the JSON in extra characters, so the first nine and the last one
        // are cut off: a 60-character body keeps characters 9 to 58, and a body shorter than ten
        // characters makes substring throw.
        val rawJson = callbackResponse.body()
            .substring(9,callbackResponse.body().length-1)

        val stationsJson = Gson().fromJson(rawJson, StationListResponse::class.java)

        // Each station in the reply becomes a ConnectionInfo that holds only its key as id and its
        // name.
        return stationsJson.toConnections()
    }

    fun loadBoard(
        idStation: String,
        arrivals: Boolean,
        useStationTable: Boolean
    ): List<ConnectionInfo> {
        // Arrivals are only in the station table.
        if (!useStationTable && !arrivals) {
            return parseBoardTable(idStation, arrivals)
        }else{
            return parseStationTable(idStation, arrivals)
        }
    }

    private fun parseStationTable(key: String, arrivals: Boolean): List<ConnectionInfo>{
        // For arrivals, key 123 gives StationTable.aspx?Key=123&Arr=1; for departures, just
        // Key=123.
        val url = "${baseUrl}/Pages/StationTable.aspx?Key=${key}" + if (arrivals) "&Arr=1" else ""
        val doc = connection.fetch(url).parse()
        // This takes every row of every table on the page; rows with fewer than eight td cells,
        // such as header rows, are dropped at the size check.
        val rows = doc.select("table tr")

        val trains = mutableListOf<StationRow>()
        for (row in rows) {
            val cells = row.select("td")
            var train : StationRow? = null

            if (cells.size < 8) continue

            val trainNumber = cells[1].text().trim()
            val trainName = cells[2].text().trim()
            // A blank cell, or one holding only the en dash placeholder, becomes null here and in
            // the two delay and ETA lines below.
            val operator = cells[3].text().takeIf { it.isNotBlank() && it != "–" }
            val category = cells[6].select("div").first()?.text()?.trim()
            val destination = cells[6].select("div[style*=gray]").first()?.text()?.trim()
            val scheduledTime = cells[0].text().trim()
            val delayText = cells[5].text().takeIf { it.isNotBlank() && it != "–" }
            val etaText = cells[7].text().takeIf { it.isNotBlank() && it != "–" }

            train = StationRow(
                trainNumber = trainNumber,
                operator = operator,
                trainName = trainName,
                destination = destination,
                platform = null,
                scheduledTime = scheduledTime,
                delayText = delayText,
                etaText = etaText
            )
            train?.let { trains.add(it) }
        }

        // Rows whose scheduled time is blank or an en dash map to null and are dropped; a time
        // that is not HH:mm makes LocalTime.parse throw out of this method.
        return trains.mapNotNull { it.toConnection() }
    }

    private fun parseBoardTable(key: String, arrivals: Boolean): List<ConnectionInfo>{
        val url = "${baseUrl}/Pages/StationTable.aspx?Key=${key}"
        val doc = connection.fetch(url).parse()
        // Only body rows of the grid with this element id are read, and their cells are taken by
        // fixed index.
        val rows = doc.select("#OGMainContent_BCPTable_ctl02_BGVTable_DXMainTable tbody tr")

        val trains = mutableListOf<BoardRow>()
        for (row in rows) {
            val cells = row.select("td")
            var train: BoardRow? = null
            // Any exception while reading a row leaves train null, so only that row is skipped.
            try {
                // Přeskakuj marker řádky
                if (row.hasClass("tableTextRow")) continue

                if (cells.size < 10) continue


                // A row with a blank first cell is skipped by the continue inside the elvis
                // expression.
                val scheduledTime = cells[0].text().trim().takeIf { it.isNotBlank() } ?: continue
                val trainNumber = cells[1].text().trim().takeIf { it.isNotBlank() }
                // ownText leaves out the text of nested elements; a cell with no div gives an
                // empty operator.
                val operator = cells[3].selectFirst("div")?.ownText()?.trim() ?: ""

                val trainName = cells[3].select("div[style*=gray]").first()?.text()?.trim()

                // Every en dash is removed before the blank check, so a cell holding only "–"
                // gives null.
                val platform = cells[4].text().trim().replace("–","").takeIf { it.isNotBlank() }

                val destination = cells[6].selectFirst("div.Bold")?.text()?.trim() ?: ""
                val direction = cells[8].selectFirst("div.DirectionCell")?.text()?.trim()?.takeIf { it.isNotBlank() }
                val delayText =cells[9].text().trim().replace("–","").takeIf { it.isNotBlank() }


                train = BoardRow(
                    trainNumber = trainNumber,
                    trainName = trainName,
                    operator = operator,
                    destination = destination,
                    platform = platform,
                    scheduledTime = scheduledTime,
                    delayText = delayText,
                    direction = direction
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            train?.let { trains.add(it) }
        }
        // The mapper runs outside the row try block, so a scheduled time that is not HH:mm throws
        // from here.
        return trains.mapNotNull { it.toConnection() }
    }

    /**
     * Each station found by the search keeps its key and name, with a null third field.
     */
    override fun findStations(query: String): List<StationInfo> =
        loadStations(query).map { StationInfo(it.id, it.name, null) }

    /**
     * useStationTable is always false here, so departures come from the board grid and arrivals
     * from the station table.
     */
    override fun fetchStations(stationId: String, showGone: Boolean, isArrival: Boolean): List<ConnectionInfo> =
        loadBoard(stationId, isArrival, false)

    override fun getRoute(id: String): List<StationInfo2> = emptyList()

    override fun supportsTrainSearch(): Boolean = isAvailable()

    private fun getBaseUrl() : String{
        return baseUrl
    }
}

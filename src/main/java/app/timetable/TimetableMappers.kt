package app.timetable

import model.ConnectionInfo
import model.SourceType
import dto.BoardRow
import dto.StationListResponse
import dto.StationRow
import java.time.Duration
import java.time.LocalTime

fun StationListResponse.toConnections(): List<ConnectionInfo> {
    return stations.map { ConnectionInfo(id = it.key, name = it.name, source = SourceType.CZ_TABULE) }
}

/** Clock minutes from [from] to [to], taken across midnight where that way is the shorter one. */
private fun minutesBetween(from: LocalTime, to: LocalTime): Int =
    Duration.between(from, to).toMinutes().toInt().let { if (it < -720) it + 1440 else if (it > 720) it - 1440 else it }

fun StationRow.toConnection(): ConnectionInfo? {
    // Filtruj hlavičky a prázdné řádky
    if (this.scheduledTime.isBlank() || this.scheduledTime == "–") return null

    val timeFormatter = java.time.format.DateTimeFormatter.ofPattern("HH:mm")
    // Throws DateTimeParseException unless the text is exactly HH:mm, so "7:05" fails; nothing
    // here catches it.
    val scheduledTime = LocalTime.parse(this.scheduledTime, timeFormatter)

    // Parsuj ETA time
    val etaTime = try {
        // An ETA that does not parse, such as "NEJEDE", is logged and treated as missing.
        etaText?.let { LocalTime.parse(it, timeFormatter) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    // This runs after etaTime is computed, so it changes only the text passed on, not the delay.
    if (etaText == "NEJEDE") {
        etaText = this.scheduledTime
    }

    // Vypočítej zpoždění
    val delay = if (etaTime != null) {
        // Whole minutes, with zero as null: 08:10 to 08:17 gives 7, and across midnight 23:58 to
        // 00:03 gives 5 and 00:02 to 23:58 gives -4.
        minutesBetween(scheduledTime, etaTime).takeIf { it != 0 }
    } else {
        null
    }

    return ConnectionInfo(
        number = null,
        code = trainNumber,
        destination = destination,
        source = SourceType.CZ_TABULE,
        arrivalTime = this.scheduledTime,
        name = trainName,
        arrivalNote = etaText ?: this.scheduledTime,
        arrivalDelay = delay?.toString() ?: "0",
        departureDelay = null,
        platform = platform ?: "",
        brand = null
    )
}


fun BoardRow.toConnection(): ConnectionInfo? {
    // Filtruj hlavičky a prázdné řádky
    if (this.scheduledTime.isBlank() || this.scheduledTime == "–") return null

    val timeFormatter = java.time.format.DateTimeFormatter.ofPattern("HH:mm")
    val scheduledTime = LocalTime.parse(this.scheduledTime, timeFormatter)

    // Parsuj ETA time
    val etaTime = try {
        // A delay text that does not parse as HH:mm is logged and leaves etaTime null.
        delayText?.let { LocalTime.parse(it, timeFormatter) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    if (delayText == "NEJEDE") {
        delayText = this.scheduledTime
    }

    // Vypočítej zpoždění
    val delay = if (etaTime != null) {
        // Same rule as StationRow: 10:00 to 09:58 gives -2, 23:58 to 00:03 gives 5, and equal
        // times give null.
        minutesBetween(scheduledTime, etaTime).takeIf { it != 0 }
    } else {
        null
    }


    return ConnectionInfo(
        number = null,
        code = trainNumber,
        destination = destination,
        source = SourceType.CZ_TABULE,
        departureTime = this.scheduledTime,
        name = trainName,
        arrivalDelay = null,
        arrivalTime = null,
        departureDelay = delay?.toString() ?: "0",
        platform = platform ?: "",
        departureNote = delayText ?: this.scheduledTime
    )
}

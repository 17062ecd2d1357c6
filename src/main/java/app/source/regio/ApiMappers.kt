/*
 * Turns decoded regio-guide station, board and journey responses into Station, Departure and
 * JourneyStop models, and turns Departure rows into ConnectionInfo board entries. Journey stops
 * parse their timestamps here. Departures keep theirs as strings until toConnection parses them
 * and formatTime renders them as HH:mm. Delays pass through parseDelay. Fields read with !! throw
 * NullPointerException when absent, which aborts the whole list rather than skipping one entry.
 */
package app.source.regio

import app.journey.DeparturesResponse
import app.journey.JourneyResponse
import app.journey.StationsResponse
import java.time.ZoneId
import java.time.ZonedDateTime
import model.ConnectionInfo
import model.SourceType
import java.time.format.DateTimeFormatter

/**
 * Each source item becomes a Departure via mapDeparture. Then distinct drops entries that are
 * equal under Departure's equals, so a row repeated in the response appears once.
 */
fun DeparturesResponse.toDepartures(): List<Departure> {
    return source.mapNotNull { item -> mapDeparture(item) }.distinct()
}

fun StationsResponse.toStations(): List<Station> {
    return stations.map {
        val vehicleTypes = mutableListOf<String>()
        if (it.hasBus) vehicleTypes.add(TYPE_BUS)
        // Subway and tram share one type, so a station with both flags gets a single TYPE_TRAM
        // entry.
        if (it.hasSubway || it.hasTram) vehicleTypes.add(TYPE_TRAM)
        if (it.hasCityTrain) vehicleTypes.add(TYPE_CITY_TRAIN)
        Station(it.name, it.id, -1, -1, vehicleTypes)
    }
}

fun JourneyResponse.toJourneyStops(tripDetails: Boolean = true): List<JourneyStop> {
    if (tripDetails) {
        for (mot in stops) {
            mot.motMonitoredJourney
        }
    }
    return stops.map { stop ->
        JourneyStop(
            name = stop.gtfs!!.stopName!!,
            arrTime = try {
                ZonedDateTime.parse(
                    stop.ar!!.scheduledArrivalTimestamp!!,
                    DateTimeFormatter.ISO_OFFSET_DATE_TIME
                )
            } catch (e: Exception) {
                null
            },
            dep = try {
                ZonedDateTime.parse(
                    stop.dr!!.scheduledDepartureTimestamp!!,
                )
            } catch (e: Exception){ null },
            delayDep = parseDelay(stop.dr!!.delay!!),
            delayArr = parseDelay(stop.ar!!.delay!!),
            platform = stop.dr.scheduledPlatformName ?: stop.dr.actualPlatformName,
            platformChanged = stop.dr.scheduledPlatformName != stop.dr.actualPlatformName,
            hafasId = stop.gtfs.stopId!!,
            transport = "",
            isCancelled = false,
            tripId = stop.motMonitoredJourney?.operatorRef,
            coords = Pair(stop.gtfs.stopLat!!, stop.gtfs.stopLon!!)

        )
    }
}

/** A board row: times as HH:mm in [zone], on the arrival or the departure side. */
fun Departure.toConnection(arrivals: Boolean, zone: String): ConnectionInfo {
    val scheduled = formatTime(ZonedDateTime.parse(scheduledTime), zone)
    val expected = formatTime(ZonedDateTime.parse(expectedTime), zone)
    // The expected time is a note only when it differs from the scheduled one.
    val note = expected.takeIf { it != scheduled }
    // Zero and missing delays both become null. Scheduled 10:00, expected 10:05 and delay 5 on a
    // departure board give departureTime "10:00", departureNote "10:05" and departureDelay "5",
    // with every arrival field null.
    val delayText = delay?.takeIf { it != 0 }?.toString()
    return ConnectionInfo(
        id = tripId,
        code = line,
        name = transport.name,
        departureTime = if (arrivals) null else scheduled,
        departureNote = if (arrivals) null else note,
        departureDelay = if (arrivals) null else delayText,
        arrivalTime = if (arrivals) scheduled else null,
        arrivalNote = if (arrivals) note else null,
        arrivalDelay = if (arrivals) delayText else null,
        platform = platform,
        source = SourceType.DE_REGIO_GUIDE,
        stationName = stopName
    )
}

fun formatTime(time: ZonedDateTime, zone: String): String =
    time.withZoneSameInstant(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("HH:mm"))

private fun mapDeparture(item: DepartureSource): Departure? {
    return Departure(
        when (item.branch?.category?.name) {
            "REGIONAL_TRAIN" -> LINE_TYPE_REGIONAL_TRAIN
            "CITY_TRAIN"     -> LINE_TYPE_CITY_TRAIN
            else          -> item.branch?.name
        },

        item.dr!!.scheduledDepartureTimestamp!!,
        item.dr.expectedDepartureTimestamp!!,
        0,
        parseDelay(item.dr.delay!!),
        item.dr.delayUnit!!,
        IndividualTransportInfo(
            item.branch!!.category!!.name!!,
            item.branch.category.name!!,
            item.branchDetails?.branch?.architecture
        ),
        false,
        item.gtfs!!.tripId!!,
        item.dr.platformName!!,
        false,
        true,
        item.gtfs.stopId!!,
        item.gtfs.stopName!!,
        emptyList()
    )
}

/**
 * Reads an ISO-8601 duration as whole minutes, dropping leftover seconds: "PT5M" gives 5 and
 * "PT90S" gives 1. On failure it appends "M" and retries, so "PT5" also gives 5. Anything still
 * unparsable yields null.
 */
private fun parseDelay(duration: String): Int? {
    return try {
        val duration = java.time.Duration.parse(duration)
        duration.toMinutes().toInt()
    } catch (e: Exception) {
        return try {
            val duration = java.time.Duration.parse(duration+"M")
            return duration.toMinutes().toInt()
        } catch (e: Exception) { null }

    }
}

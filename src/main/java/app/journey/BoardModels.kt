/*
 * Data classes mirroring the board, station-search and journey answers. Every field has a default,
 * so an answer that lacks a key still builds an object. Timestamps and delays stay as the received
 * strings for callers to parse.
 */
package app.journey

import app.source.regio.DepartureSource

/** The board answer: its entries. */
data class DeparturesResponse(val source: List<DepartureSource> = emptyList())

/** The station search answer. */
data class StationsResponse(val stations: List<StationJson> = emptyList()) {
    /**
     * One station hit with flags for the kinds of transport it serves. Missing fields become empty
     * strings or false.
     */
    data class StationJson(
        val name: String = "",
        val id: String = "",
        val hasBus: Boolean = false,
        val hasSubway: Boolean = false,
        val hasTram: Boolean = false,
        val hasCityTrain: Boolean = false
    )
}

/** A stop of a journey: its GTFS data, departure and arrival realtime data and its operator. */
data class JourneyStopEntry(
    val gtfs: Gtfs? = null,
    val dr: DepartureRealtime? = null,
    val ar: ArrivalRealtime? = null,
    val motMonitoredJourney: MotMonitoredJourney? = null
)

/**
 * Static timetable part of a stop: trip and stop ids, the stop name and its coordinates, each null
 * when absent.
 */
data class Gtfs(
    val tripId: String? = null,
    val stopId: String? = null,
    val stopName: String? = null,
    val stopLat: Double? = null,
    val stopLon: Double? = null
)

/** Departure side: timestamps, the delay as an ISO duration such as "PT5M", and the platform. */
data class DepartureRealtime(
    val scheduledDepartureTimestamp: String? = null,
    val expectedDepartureTimestamp: String? = null,
    val delay: String? = null,
    val delayUnit: String? = null,
    val platformName: String? = null,
    val scheduledPlatformName: String? = null,
    val actualPlatformName: String? = null
)

/**
 * Arrival counterpart of DepartureRealtime, without the unit and platform fields.
 */
data class ArrivalRealtime(
    val scheduledArrivalTimestamp: String? = null,
    val expectedArrivalTimestamp: String? = null,
    val delay: String? = null
)

data class MotMonitoredJourney(val operatorRef: String? = null)

/*
 * These are plain data types for the regional source: station hits, board departures with their
 * transport, journey stops, and DepartureSource, which Gson fills from each board entry. The
 * string constants are the vehicle type names and the line labels that RegioParser matches
 * against. Every parameter of DepartureSource and its nested classes has a default, so Kotlin
 * generates a no-argument constructor for them, and any key missing from the JSON is left as null.
 */
package app.source.regio

import java.time.ZonedDateTime

/**
 * Vehicle type names, written in lower case with an underscore.
 */
const val TYPE_BUS = "bus"
const val TYPE_TRAM = "tram"
const val TYPE_CITY_TRAIN = "city_train"

/** Line labels the board shows for regional and city trains instead of the branch name. */
const val LINE_TYPE_REGIONAL_TRAIN = "RB"
/**
 * RegioParser checks for exactly this label, and also for any label that starts with S.
 */
const val LINE_TYPE_CITY_TRAIN = "S"

/** A station hit: name, id, its position (-1 when unknown) and the vehicle types serving it. */
data class Station(
    val name: String,
    val id: String,
    val x: Int,
    val y: Int,
    val vehicleTypes: List<String>
)

/** The transport of a departure: its type, name and the branch's architecture. */
data class IndividualTransportInfo(
    val type: String,
    val name: String,
    val architecture: String?
)

/** One train on the regional board. Times are ISO offset timestamps, the delay is in minutes. */
data class Departure(
    val line: String?,
    val scheduledTime: String,
    val expectedTime: String,
    val occupancy: Int,
    val delay: Int?,
    val delayUnit: String,
    val transport: IndividualTransportInfo,
    val isCancelled: Boolean,
    val tripId: String,
    val platform: String,
    val platformChanged: Boolean,
    val isRealtime: Boolean,
    val stopId: String,
    val stopName: String,
    val messages: List<String>
)

/** One stop of a journey. */
data class JourneyStop(
    val name: String,
    val arrTime: ZonedDateTime?,
    val dep: ZonedDateTime?,
    val delayDep: Int?,
    val delayArr: Int?,
    val platform: String?,
    val platformChanged: Boolean,
    val hafasId: String,
    val transport: String,
    val isCancelled: Boolean,
    val tripId: String?,
    val coords: Pair<Double, Double>
)

/** One entry of the board answer, as Gson reads it. */
data class DepartureSource(
    val branch: Branch? = null,
    val branchDetails: BranchDetails? = null,
    val dr: app.journey.DepartureRealtime? = null,
    val gtfs: app.journey.Gtfs? = null
) {
    /**
     * These nest as they do in the JSON: the line name is branch.name, its category is
     * branch.category.name, and the architecture is branchDetails.branch.architecture.
     */
    data class Branch(val name: String? = null, val category: Category? = null)
    data class Category(val name: String? = null)
    data class BranchDetails(val branch: BranchArchitecture? = null)
    data class BranchArchitecture(val architecture: String? = null)
}

package model

/**
 * One stop of a train's route: its scheduled times and the delays at arrival and departure.
 */
data class StationInfo2(
    @JvmField val stationName: String?,
    @JvmField val arrivalTime: String?,
    @JvmField val departureTime: String?,
    @JvmField val arrivalDelay: String?,
    @JvmField val departureDelay: String?,
    @JvmField val hasAlert: Boolean = false,
    @JvmField val platform: String? = null
) {
    /** The time at which the train reaches this stop. */
    val time: String? get() = arrivalTime ?: departureTime
}

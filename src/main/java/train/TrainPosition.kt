package train

/**
 * Where a tracked train is, as TrainTrackingRepository.buildPosition works it out from the stop
 * statuses.
 */
sealed class TrainPosition {
    /** No stops or no statuses to place the train by. */
    object Unavailable : TrainPosition()

    /** Every stop is passed: the train ended its run at [stationName] at [time]. */
    data class Approximate(val stationName: String, val time: String) : TrainPosition()

    /**
     * The train runs towards [nextStation] (reached at [time]) after [passedStation]; either may be
     * null at the ends of the route.
     */
    data class Between(
        val nextStation: String?,
        val passedStation: String?,
        val stationsRemaining: Int,
        val delay: String?,
        val platform: String?,
        val time: String?
    ) : TrainPosition()
}

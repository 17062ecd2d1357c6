package dto

/** A row of the Czech arrivals table as read from its cells. */
data class StationRow(
    val trainNumber: String?,
    val operator: String?,
    val trainName: String?,
    val destination: String?,
    val platform: String?,
    val scheduledTime: String,
    var delayText: String?,
    var etaText: String?
)

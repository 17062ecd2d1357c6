package dto

/** A row of the Czech departures table as read from its cells. */
data class BoardRow(
    val trainNumber: String?,
    val operator: String?,
    val trainName: String?,
    val destination: String?,
    val platform: String?,
    val scheduledTime: String,
    var etaText: String? = null,
    var delayText: String?,
    val direction: String? = null
)

package model

import java.io.Serializable

/**
 * One train on a station's board (or a station search hit of the Czech board): its number and
 * names, scheduled times, delays and notes on both sides, destination and platform, and the source
 * it came from. Delays are minutes as text.
 */
data class ConnectionInfo @JvmOverloads constructor(
    @JvmField var id: String? = null,
    @JvmField var trainName: String? = null,
    @JvmField var brand: String? = null,
    @JvmField var code: String? = null,
    @JvmField var destination: String? = null,
    @JvmField var departureTime: String? = null,
    @JvmField var departureNote: String? = null,
    @JvmField var departureDelay: String? = null,
    @JvmField var arrivalTime: String? = null,
    @JvmField var arrivalNote: String? = null,
    @JvmField var arrivalDelay: String? = null,
    @JvmField var platform: String? = null,
    @JvmField var source: SourceType? = null,
    @JvmField var number: String? = null,
    @JvmField var name: String? = null,
    @JvmField var date: String? = null,
    @JvmField var relation: String? = null,
    @JvmField var category: String? = null,
    @JvmField var stationName: String? = null
) : Serializable {
    /** The train's number: [number], else its code. */
    val trainNumber: String? get() = number ?: code
    /** The delay as shown: departure side first, else arrival side. */
    val delayText: String? get() = departureDelay ?: arrivalDelay
}

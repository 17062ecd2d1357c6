/*
 * Sealed states of a quick-list trend badge. Three objects cover the cases without a number, and
 * three classes carry the percentage. fromPercent sorts a percentage into Good, Warning or Bad
 * using fixed bounds.
 */
package app.model

/**
 * The share of a station's trains that run late, shown as a badge beside a quick-list entry.
 */
sealed class StationTrend {
    /** No trend is fetched for this station: nothing is shown. */
    object NotLoaded : StationTrend()
    object Loading : StationTrend()
    object Unknown : StationTrend()
    data class Good(val value: Int) : StationTrend()
    data class Warning(val value: Int) : StationTrend()
    data class Bad(val value: Int) : StationTrend()

    companion object {
        /** [percent] is the share of trains delayed by 10 minutes or more. */
        fun fromPercent(percent: Int): StationTrend = when {
            // The bounds are 0–19 for Good, 20–49 for Warning, and 50 or more for Bad. For
            // example, 35 gives Warning(35), and negative values also give Good.
            percent < 20 -> Good(percent)
            percent < 50 -> Warning(percent)
            else -> Bad(percent)
        }
    }
}

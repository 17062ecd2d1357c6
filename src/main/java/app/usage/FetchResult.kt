package app.usage

/**
 * The answer of [UsageLimitManager.checkUsageLimit].
 */
sealed class FetchResult {
    /** Tracking already runs, for the train with this number. */
    data class TrackingActive(val trainNumber: String) : FetchResult()
    /** Tracking may start. */
    object FetchResultSuccess : FetchResult()
    /** The free uses are spent. */
    object FetchResultEmpty : FetchResult()
}

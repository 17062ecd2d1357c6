/*
 * Serializable, so the whole record can travel in an intent extra and be stored. Every field is a
 * String, an enum or a Boolean, which keeps that serialization working.
 */
package tracking

import model.SourceType
import java.io.Serializable

/**
 * The train being tracked and the stop the user tracks it at. Stored by TrainTrackingStore and
 * handed to TrainTrackingService in its start intent.
 */
data class TrackingData(
    val trainId: String,
    val trainNumber: String,
    val brand: String,
    val route: String,
    val trackingType: SourceType,
    val stationId: String? = null,
    val stationName: String? = null,
    val scheduledTime: String? = null,
    val relation: String? = null,
    val isDeparture: Boolean = true
) : Serializable {
    val isArrival: Boolean get() = !isDeparture
}

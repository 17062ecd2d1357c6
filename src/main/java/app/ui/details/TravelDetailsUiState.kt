/*
 * Immutable snapshot of what the travel details screen shows: train identity, stations with
 * per-station statuses, loading flags, control visibility, ads and tracking state. Defaults
 * describe an empty, idle screen with ads and the tracking button shown. Nullable fields are null
 * when there is no error, message or pending navigation.
 */
package app.ui.details

import app.transit.StationStatus
import model.StationInfo2
import tracking.TrackingData

/**
 * As a data class, it is changed through copy, which keeps every field that is not named.
 */
data class TravelDetailsUiState(
    val trainNumber: String = "",
    val brand: String = "",
    val stations: List<StationInfo2> = emptyList(),
    val stationStatuses: List<StationStatus> = emptyList(),

    /* ---------- status bieżący ---------- */
    val isRefreshing: Boolean = false,
    val showWaitLayout: Boolean = false,

    /* ---------- kontrolki ---------- */
    val isFavorite: Boolean = false,
    val showAlarmButton: Boolean = false,
    val showAlarmDaysButton: Boolean = false,
    val errorMessage: String? = null,
    val trainFinished: Boolean = false,

    /* ---------- reklama ---------- */
    val showAds: Boolean = true,

    /* ---------- tracking ---------- */
    val isTrackingActive: Boolean = false,
    val showTrackingButton: Boolean = true,
    val trackingAlreadyActiveMessage: String? = null,
    val showPaywall: Boolean = false,
    val trainAlreadyPassedStation: Boolean = false,
    val pendingTrackedTrainNavigation: TrackingData? = null,
)

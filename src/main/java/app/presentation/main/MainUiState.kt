package app.presentation.main

import app.model.StationInfo
import app.model.StationTrend

/**
 * Immutable state for the Main screen.
 */
data class MainUiState(
    val stationName: String = "",
    val quickSearchItems: List<StationInfo> = emptyList(),
    val searchList: List<String> = emptyList(),
    val showWaitLayout: Boolean = false,
    val showAds: Boolean = false,
    val showAlertDialog: Boolean = false,
    val showCustomerIcon: Boolean = true,
    val favoriteTrain: FavoriteTrain? = null,
    val favoriteTrainSnackbarTick: Int = 0,
    val stationTrends: Map<String, StationTrend> = emptyMap(),
    val navigateToStation: Pair<String, String>? = null
)

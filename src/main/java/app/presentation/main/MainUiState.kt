package app.presentation.main

import model.StationInfo
import model.StationTrend

import vb.m_2

/**
 * Immutable state for the Main screen.
 */
data class MainUiState(
    val stationName: String = "",
    val quickSearchItems: List<String> = emptyList(),
    val searchList: List<StationInfo> = emptyList(),
    val showWaitLayout: Boolean = false,
    val showAds: Boolean = false,
    val showAlertDialog: Boolean = false,
    val showCustomerIcon: Boolean = true,
    val favoriteTrain: FavoriteTrain? = null,
    val favoriteTrainSnackbarTick: Int = 0,
    val stationTrends: Map<String, StationTrend> = emptyMap(),
    val navigateToStation: m_2? = null
)

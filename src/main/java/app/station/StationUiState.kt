package app.station

import model.ConnectionInfo
import util.emptyRows

/**
 * UI state for a station screen.
 * 站点页展示状态
 */
data class StationUiState(
  val table: List<ConnectionInfo> = emptyRows(),
  val stationName: String = "",
  val isRefreshing: Boolean = false,
  val showWaitLayout: Boolean = false,
  val isArrival: Boolean = false,
  val isSettingsLoaded: Boolean = false,
  val showAds: Boolean = true,
  val errorMessage: String? = null,
  val hasLoadedOnce: Boolean = false,
  val rateEvent: RatePromptState = RatePromptState.Empty
) {
  /** The board loads once, after the saved arrivals/departures tab has been applied. */
  val shouldLoad: Boolean get() = isSettingsLoaded && !hasLoadedOnce
}

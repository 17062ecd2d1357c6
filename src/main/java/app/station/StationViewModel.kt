/*
 * Holds the station screen's state in one StateFlow and drives it. At startup, coroutines restore
 * the arrival/departure tab and keep the ad flag current. loadStationData fetches connections,
 * retrying and then trying a fallback source, and a load without a recorded failure feeds
 * evaluateRatePrompt, which may set a rate event. The UI reads uiState and calls toggleDirection,
 * reloadStation, resetState, clearRatePrompt and setStationTitle. Every change goes through
 * _uiState.update with copy, so each coroutine applies its change to the latest state. Fetches
 * read isArrival when they run, so the direction must be set before loading.
 */
package app.station

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiProvider
import app.settings.AppSettings
import app.settings.RemoteConfigPrefs
import app.util.AnalyticsLogger
import app.util.AppContextHolder
import app.util.ErrorReporter
import app.util.PreferenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lsk.rl.delaypkp.R
import model.ConnectionInfo

class StationViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    /**
     * Only this class writes the mutable flow; uiState exposes it read-only to observers.
     */
    private val _uiState = MutableStateFlow(StationUiState())
    val uiState: StateFlow<StationUiState> = _uiState.asStateFlow()

    private fun onStationLoaded() {
        evaluateRatePrompt()
    }

    /**
     * Evaluates whether to show the rate dialog based on search count.
     * Called after each successful data load.
     */
    fun evaluateRatePrompt() {
        val application = getApplication<Application>()
        val showAds = _uiState.value.showAds
        val askedRateGooglePlay = PreferenceHelper.getBoolean(application, "ask_rate_google_play", false)
        val searchCount = PreferenceHelper.getInt(application, "search_count", 0)
        // The stored count is shifted down by one, so a stored 6 becomes 5.
        val includedSearchCount = searchCount - 1

        // With ads on, stored 6 gives 5, a multiple of 5 and not 0, so the result is None; stored
        // 7 gives 6, so Hidden. Without ads, stored 13 gives 12, which is above 10 and divisible
        // by 3, so Show, provided the preference was still false.
        val rateState = when {
            // With ads enabled, every search except each fifth one (5, 10, 15...) gets the hidden state
            showAds -> if ((includedSearchCount == 0) || (includedSearchCount % 5 != 0)) RatePromptState.Hidden
                else RatePromptState.None

            // Without ads, ask for a rating once, on every 3rd search after the tenth
            !showAds && includedSearchCount > 10 && includedSearchCount % 3 == 0 &&
                    !askedRateGooglePlay -> {
                // The flag is saved before Show is returned, so later no-ads searches fall through
                // to None once it is set.
                PreferenceHelper.putBoolean(application, "ask_rate_google_play", true)
                RatePromptState.Show
            }

            else -> RatePromptState.None
        }

        // None never overwrites the current rateEvent, so a pending Show or Hidden stays until
        // clearRatePrompt resets it.
        if (rateState != RatePromptState.None)
            _uiState.update { it.copy(rateEvent = rateState) }
    }

    /**
     * Clears only the error message; the table and all other fields stay as they are.
     */
    fun resetState() {
        _uiState.update {
            it.copy(
                errorMessage = null,
            )
        }
    }

    init {
        viewModelScope.launch {
            val context = AppContextHolder.getAppContext()
            // A saved value of 1 selects arrivals; a missing value or any other number selects
            // departures. isSettingsLoaded marks that isArrival now reflects storage.
            val savedTab = AppSettings.loadSetting(context, AppSettings.activeTabKey) ?: 0
            _uiState.update { it.copy(isArrival = savedTab == 1, isSettingsLoaded = true) }
        }
        viewModelScope.launch {
            val appCtx = application.applicationContext
            // The remote flag is read once per view model and defaults to true when absent.
            val showAdsRemote = RemoteConfigPrefs.loadSetting(
                appCtx,
                RemoteConfigPrefs.getShowAdsKey()
            ) ?: true
            // This collect runs until viewModelScope is cancelled. Ads show only when both the
            // local flag (true if missing) and the remote flag are true.
            AppSettings.getDataStore(appCtx).data.map { prefs ->
                prefs[AppSettings.showAdsKey] ?: true
            }.collect { showAds ->
                _uiState.update { it.copy(showAds = showAds && showAdsRemote) }
            }
        }
    }

    fun loadStationData(stationId: String, pullToRefresh: Boolean) {
        Log.d(StationViewModel::class.java.simpleName, "loadStationData() = ${_uiState.value.isArrival}")
        viewModelScope.launch {
            val context = AppContextHolder.getAppContext()
            // Only pull-to-refresh sets isRefreshing; it is cleared after the outcome is written
            // below.
            if (pullToRefresh) _uiState.update { it.copy(isRefreshing = true) }
            _uiState.update {
                it.copy(
                    showWaitLayout = true,
                    errorMessage = null
                )
            }
            val showTrainsGone = AppSettings.loadSetting(
                context,
                AppSettings.showTrainsGoneKey
            ) ?: false

            // Up to three primary attempts with 200 ms between them and no wait after the last. A
            // null source, an empty list and an exception all count as an empty result.
            val maxAttempts = 3
            var lastException: Exception? = null
            val result = withContext(Dispatchers.IO) {
                var result: List<ConnectionInfo> = emptyList()
                for (attempt in 0 until maxAttempts) {
                    try {
                        val api = ApiProvider.getTimetableSource()
                        result = api?.fetchStations(
                            stationId, showTrainsGone, _uiState.value.isArrival
                        ) ?: emptyList()
                    } catch (e: Exception) {
                        Log.e(this::class.java.simpleName, "Error loading station data", e)
                        lastException = e
                        result = emptyList()
                    }
                    if (result.isNotEmpty()) {
                        Log.d(this::class.java.simpleName,"loadStationData(): got ${result.size} items on attempt ${attempt + 1}")
                        // The first non-empty list leaves withContext at once, skipping the
                        // remaining attempts and the fallback.
                        return@withContext result
                    }
                    if (attempt < maxAttempts - 1) {
                        Log.d(this::class.java.simpleName,"loadStationData(): empty result on attempt ${attempt + 1}/$maxAttempts, retrying")
                        delay(200)
                    }
                }
                // All primary attempts failed - try fallback source
                if (result.isEmpty()) {
                    // Reached only when every primary attempt came back empty; a null fallback
                    // leaves the result empty.
                    val fallback = ApiProvider.getFallbackSource()
                    if (fallback != null) {
                        Log.d(this::class.java.simpleName,"loadStationData(): primary API failed, trying fallback")
                        try {
                            result = fallback.fetchStations(
                                stationId, showTrainsGone, _uiState.value.isArrival
                            )
                        } catch (e: Exception) {
                            Log.e(this::class.java.simpleName, "Fallback API also failed", e)
                            lastException = e
                            result = emptyList()
                        }
                    }
                }
                result
            }

            // The error path needs an empty result and an exception from any attempt, including an
            // earlier primary one. An empty result without any exception takes the normal path and
            // still runs onStationLoaded.
            if (result.isEmpty() && lastException != null) {
                // maxAttempts is reported as the attempt count even when the fallback was tried as
                // well.
                ErrorReporter.recordStationDataError(stationId, maxAttempts, lastException!!)
                val errMsg = getApplication<Application>().getString(R.string.cantGetInformationAboutStation)
                _uiState.update { it.copy(table = result, showWaitLayout = false, errorMessage = errMsg, hasLoadedOnce = true) }
            } else {
                _uiState.update { it.copy(table = result, showWaitLayout = false, hasLoadedOnce = true) }
                onStationLoaded()
            }
            if (pullToRefresh) _uiState.update { it.copy(isRefreshing = false) }
        }
    }

    fun toggleDirection(stationId: String) {
        // The flip comes before the reload because the fetch reads isArrival; analytics receives
        // the new value.
        _uiState.update { it.copy(isArrival = !it.isArrival) }
        AnalyticsLogger.logToggleArrivalDeparture(_uiState.value.isArrival)
        loadStationData(stationId, false)
    }

    fun clearRatePrompt() {
        _uiState.update { it.copy(rateEvent = RatePromptState.None) }
    }

    /**
     * Goes through the pull-to-refresh path, so isRefreshing is set for the duration of the load.
     */
    fun reloadStation(stationId: String) = loadStationData(stationId, true)

    fun setStationTitle(name: String, context: android.content.Context) {
        val title = if (_uiState.value.isArrival) context.getString(
            R.string.arrivals
        ) else context.getString(R.string.departures)
        // Produces "<arrivals or departures text>: name" from the direction at call time, so it
        // must be called again after a toggle to match.
        _uiState.update { it.copy(stationName = title + ": " + name) }
    }
}

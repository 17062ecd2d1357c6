/*
 * Drives the travel details screen through one StateFlow: start replaces the whole state and every
 * other method patches it with copy. The params saved by start are read by every later action, so
 * nothing loads, saves or tracks before start runs. start launches two independent coroutines, one
 * for the ad and tracking flags and one for the route, so either may finish first. The route comes
 * from one of four timetable clients and passes through TrainDelayCalculator. That yields the
 * stops and the flags that show or hide the tracking button, while favourites sit in preferences
 * and tracking in TrainTrackingStore and TrainTrackingService.
 */
package app.ui.details

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.scrape.SearchScraper
import app.settings.AppSettings
import app.settings.TrainTrackingStore
import app.source.TimetableSource
import app.source.regio.RegioGuideApi
import app.source.rozklad.TimetableScraper
import app.timetable.CzTabuleApi
import app.transit.StationStatus
import app.transit.TrainDelayCalculator
import app.usage.FetchResult
import app.usage.UsageLimitManager
import app.util.PreferenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lsk.rl.delaypkp.R
import lsk.rl.delaypkp.utils.tracking.TrainTrackingService
import model.SourceType
import model.StationInfo2
import tracking.TrackingData

/**
 * State of the travel details screen: the train's stops with their statuses, the favourite slot
 * and the tracking of this train.
 */
class TravelDetailsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only this class writes the state. A StateFlow hands its latest value to every new collector,
     * so one-shot flags stay set until the matching on/dismiss method clears them.
     */
    private val _uiState = MutableStateFlow(TravelDetailsUiState())
    val uiState: StateFlow<TravelDetailsUiState> = _uiState.asStateFlow()

    private val statusResolver = TrainDelayCalculator()
    /**
     * Null until start; loadRoute, toggleFavorite and onTrackingClick return at once while it is
     * null.
     */
    private var params: TravelDetailsParams? = null

    /** Shows [params] and loads its route; a second call with the same params does nothing. */
    fun start(params: TravelDetailsParams) {
        // Compared with equals, so a repeat call keeps the loaded stops and skips fetching;
        // refresh is the way to reload.
        if (this.params == params) return
        this.params = params
        // Replaces the whole state, so stops, errors and pending flags of earlier params are
        // dropped; the favourite flag is read from preferences right here.
        _uiState.value = TravelDetailsUiState(
            trainNumber = params.trainNumber,
            brand = params.brand,
            showWaitLayout = true,
            isFavorite = isFavorite(params),
        )
        viewModelScope.launch {
            val context = getApplication<Application>()
            // Missing settings count as ads on and not bought; ads show only when both hold, so a
            // purchase hides them even with the setting on.
            val showAds = AppSettings.loadSetting(context, AppSettings.showAdsKey) ?: true
            val bought = AppSettings.loadSetting(context, AppSettings.boughtRemoveAdsKey) ?: false
            // With no stored tracking state the id is null; tracking counts as active only when
            // the stored id equals this train's id.
            val trackedId = TrainTrackingStore.getTrackingState(context)?.trainId
            _uiState.update {
                it.copy(showAds = showAds && !bought, isTrackingActive = trackedId == params.id)
            }
        }
        loadRoute()
    }

    fun refresh() {
        // Set back to false by the update at the end of loadRoute, whether the fetch found stops
        // or not.
        _uiState.update { it.copy(isRefreshing = true) }
        loadRoute()
    }

    /**
     * Fetches the route on a worker thread, up to three times until a non-empty list comes back,
     * as the older TravelDetails activity does. An empty result or a failure gives the error text.
     */
    private fun loadRoute() {
        val params = params ?: return
        viewModelScope.launch {
            val stations = withContext(Dispatchers.IO) {
                var result: List<StationInfo2> = emptyList()
                // Attempts run back to back with no pause; an exception is logged and counted as
                // an empty answer, so three failures end with an empty list.
                for (attempt in 1..3) {
                    result = try {
                        fetchFromSource(params)
                    } catch (e: Exception) {
                        Log.e("TravelDetailsViewModel", "Failed to fetch route, attempt $attempt", e)
                        emptyList()
                    }
                    if (result.isNotEmpty()) break
                }
                result
            }
            // statuses is indexed by station position below, so it is taken to run in step with
            // stations.
            val statuses = statusResolver.computeStatuses(stations)
            // all() is true for an empty list, so without the isNotEmpty check a route that failed
            // to load would count as finished.
            val trainFinished = statuses.isNotEmpty() && statuses.all { it == StationStatus.PASSED }
            // Names are compared trimmed and case-blind, so " Praha" matches "praha"; a null name
            // never matches, the first match wins, and no match gives -1.
            val stationIdx = stations.indexOfFirst {
                it.stationName?.trim().equals(params.city.trim(), ignoreCase = true)
            }
            // A -1 index stops the check before statuses is read, so an unmatched city counts as
            // not passed.
            val passedStation = stationIdx >= 0 && statuses[stationIdx] == StationStatus.PASSED
            _uiState.update {
                it.copy(
                    stations = stations,
                    stationStatuses = statuses,
                    isRefreshing = false,
                    showWaitLayout = false,
                    errorMessage = if (stations.isEmpty()) {
                        // Shown only when all three attempts came back empty or failed.
                        getApplication<Application>().getString(R.string.cantFindTravelDetails)
                    } else null,
                    trainFinished = trainFinished,
                    trainAlreadyPassedStation = passedStation,
                    showTrackingButton = stations.isNotEmpty() && !trainFinished && !passedStation,
                )
            }
        }
    }

    /** The route as the row's source answers getRoute; a source without a client gives none. */
    private fun fetchFromSource(params: TravelDetailsParams): List<StationInfo2> {
        // A new client is built on every call; any other source type returns an empty list at
        // once, which after three tries gives the error text.
        val api: TimetableSource = when (params.source) {
            SourceType.DE_REGIO_GUIDE -> RegioGuideApi()
            SourceType.PL_ROZKLAD_PKP -> TimetableScraper()
            SourceType.PL_BILKOM -> SearchScraper()
            SourceType.CZ_TABULE -> CzTabuleApi()
            else -> return emptyList()
        }
        return api.getRoute(params.id)
    }

    /**
     * One favourite slot, keyed by train id plus train number. Toggling the shown train clears
     * the slot; any other train overwrites it. MainViewModel.loadFavoriteTrain reads these keys.
     */
    fun toggleFavorite() {
        val params = params ?: return
        val context = getApplication<Application>()
        if (isFavorite(params)) {
            // The slot is emptied by writing empty strings rather than removing keys; isFavorite
            // treats empty values as no favourite.
            for (key in FAVORITE_STRING_KEYS) {
                PreferenceHelper.putString(context, key, "")
            }
            PreferenceHelper.putBoolean(context, "favorite_departure", false)
            Toast.makeText(context, R.string.delete_train_favorite, Toast.LENGTH_SHORT).show()
        } else {
            // Saving overwrites whatever train held the slot, without notice; the source is stored
            // by its enum name.
            PreferenceHelper.putString(context, "favorite_train_id", params.id)
            PreferenceHelper.putString(context, "favorite_train_number", params.trainNumber)
            PreferenceHelper.putString(context, "favorite_train_arrival", params.arrival)
            PreferenceHelper.putString(context, "favorite_train_delay", params.delay)
            PreferenceHelper.putString(context, "favorite_train_city", params.city)
            PreferenceHelper.putString(context, "favorite_train_relation", params.relation)
            PreferenceHelper.putString(context, "favorite_train_brand", params.brand)
            PreferenceHelper.putString(context, "favorite_train_source", params.source.name)
            PreferenceHelper.putBoolean(context, "favorite_departure", params.isDeparture)
            Toast.makeText(context, R.string.added_train_favorite, Toast.LENGTH_SHORT).show()
        }
        _uiState.update { it.copy(isFavorite = isFavorite(params)) }
    }

    private fun isFavorite(params: TravelDetailsParams): Boolean {
        val context = getApplication<Application>()
        val id = PreferenceHelper.getStringOrDefault(context, "favorite_train_id", "")
        val number = PreferenceHelper.getStringOrDefault(context, "favorite_train_number", "")
        // Empty stored values never match, so an empty slot always leads to saving.
        return !id.isNullOrEmpty() && !number.isNullOrEmpty() && id == params.id && number == params.trainNumber
    }

    /**
     * Stops the tracking of this train, or asks UsageLimitManager whether tracking may start:
     * an active tracking gives the dialog, an allowed one starts the service, a spent free count
     * gives the paywall.
     */
    fun onTrackingClick() {
        val params = params ?: return
        val context = getApplication<Application>()
        // stopTracking stops whatever train runs, but isTrackingActive is true only when the
        // stored or just-started train is this one.
        if (_uiState.value.isTrackingActive) {
            stopTracking()
            return
        }
        viewModelScope.launch {
            // The limit check runs in a coroutine, so the click returns before the dialog, the
            // service start or the paywall.
            when (val result = UsageLimitManager.checkUsageLimit(context)) {
                is FetchResult.TrackingActive -> _uiState.update {
                    // Holds the number of the train already tracked; dismissAlreadyActive,
                    // openTrackedTrain or stopTracking clears it.
                    it.copy(trackingAlreadyActiveMessage = result.trainNumber)
                }
                FetchResult.FetchResultSuccess -> {
                    // Pro status is read from the purchase flag alone, not from the ads setting.
                    val isProUser = AppSettings.loadSetting(context, AppSettings.boughtRemoveAdsKey) ?: false
                    TrainTrackingService.start(context, trackingData(params), isProUser)
                    _uiState.update { it.copy(isTrackingActive = true) }
                }
                FetchResult.FetchResultEmpty -> _uiState.update { it.copy(showPaywall = true) }
            }
        }
    }

    /** The tracking of this train: the shown station is the one tracked. */
    private fun trackingData(params: TravelDetailsParams): TrackingData {
        // Read when tracking starts, so before the route has loaded params.relation is used
        // instead; with stops A to Z the route is "A - Z".
        val stations = _uiState.value.stations
        // "First - last" lets the service name the destination before its first update.
        val route = if (stations.isNotEmpty()) {
            "${stations.first().stationName} - ${stations.last().stationName}"
        } else params.relation
        return TrackingData(
            trainId = params.id,
            trainNumber = params.trainNumber,
            brand = params.brand,
            route = route,
            trackingType = params.source,
            stationId = params.cityId,
            stationName = params.city,
            scheduledTime = params.arrival,
            relation = params.relation,
            isDeparture = params.isDeparture
        )
    }

    /** Stops the running tracking, whichever train it follows. */
    fun stopTracking() {
        val context = getApplication<Application>()
        // The service is stopped at once; the stored state is cleared and the flags reset
        // afterwards in a coroutine.
        TrainTrackingService.stop(context)
        viewModelScope.launch {
            TrainTrackingStore.clearTrackingState(context)
            _uiState.update { it.copy(isTrackingActive = false, trackingAlreadyActiveMessage = null) }
        }
    }

    /** "Go" in the already-active dialog: opens the train that is being tracked. */
    fun openTrackedTrain() {
        viewModelScope.launch {
            // With no stored state this is null and no navigation is requested, though the dialog
            // still closes.
            val tracked = TrainTrackingStore.getTrackingState(getApplication())
            _uiState.update {
                it.copy(trackingAlreadyActiveMessage = null, pendingTrackedTrainNavigation = tracked)
            }
        }
    }

    fun dismissAlreadyActive() {
        _uiState.update { it.copy(trackingAlreadyActiveMessage = null) }
    }

    /**
     * Called by the screen once the paywall is shown, so a new collector of uiState does not show
     * it again.
     */
    fun onPaywallShown() {
        _uiState.update { it.copy(showPaywall = false) }
    }

    fun onTrackedTrainOpened() {
        _uiState.update { it.copy(pendingTrackedTrainNavigation = null) }
    }

    companion object {
        /**
         * The eight string keys of the slot; favorite_departure is a boolean and is written apart
         * from them.
         */
        val FAVORITE_STRING_KEYS = listOf(
            "favorite_train_id", "favorite_train_number", "favorite_train_arrival", "favorite_train_delay",
            "favorite_train_city", "favorite_train_relation", "favorite_train_brand", "favorite_train_source"
        )
    }
}

/*
 * Holds the main screen's state in one MutableStateFlow that the UI observes, and updates it from
 * station searches, the saved quick list of stations, a stored favorite train and per-station
 * trends. At creation it starts a Remote Config fetch whose boolean flags are saved to
 * RemoteConfigPrefs. It also connects a billing client whose two purchase queries decide the
 * stored ad settings, and starts collecting the stored show-ads flag into the state. Each
 * quick-list load feeds updateStations, which keeps a five-minute trend cache for up to five
 * stations and fetches missing trends concurrently on the IO dispatcher. Selecting a station saves
 * it to the quick list and sets navigateToStation, which the UI clears again through
 * resetNavigation.
 */
package app.presentation.main

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiProvider
import app.settings.AppSettings
import app.settings.CountryPrefs
import app.settings.RemoteConfigPrefs
import app.transit.StationTrendService
import app.model.Country
import app.model.StationInfo
import app.model.StationTrend
import app.util.AnalyticsLogger
import app.util.GaEventLogger
import app.util.ErrorReporter
import app.util.PreferenceHelper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lsk.rl.delaypkp.R
import lsk.rl.delaypkp.data.datastore.QuickListSaver

/**
 * Extending AndroidViewModel gives getApplication(), whose context the Remote Config, billing and
 * ad-setting calls use; every coroutine here runs in viewModelScope and is cancelled with it.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Writes use either update, which applies its lambda atomically to the current value, or a
     * plain read-copy-assign of value.
     */
    private val uiState = MutableStateFlow(MainUiState())
    val uiStateFlow: StateFlow<MainUiState> = uiState.asStateFlow()

    /**
     * Holds the full results of the last findStationNames call, including entries with a null
     * name. searchList keeps only the non-null names in the same order, so filtering nulls here
     * makes a searchList position point at the matching station.
     */
    var stations: List<StationInfo> = listOf()

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(
        application.applicationContext
    )
    private val tag = "MainViewModel"
    private val trendService = StationTrendService()
    /**
     * Starts at 0, so the first updateStations call always counts as stale; it is set only when a
     * full trend refresh starts.
     */
    private var lastUpdateTime = 0L
    private val maxStations = 5
    /**
     * 300000 ms is 5 × 60 × 1000, the age after which cached trends are refetched.
     */
    private val cacheTimeoutMs = 300000L // Ttl 5 min.

    /**
     * Both flags stay null until their billing query answers; updateAdsConsent does nothing until
     * both are known.
     */
    private var hasInAppPurchases: Boolean? = null
    private var hasSubsPurchases: Boolean? = null

    init {

        // Both calls only start asynchronous work; their callbacks arrive later, independent of
        // the collection below.
        initRemoteConfig()
        setupBillingClient()

        viewModelScope.launch {

            val context = application.applicationContext
            // читаем локальные настройки
            val initialShowAds = RemoteConfigPrefs.loadSetting(context, RemoteConfigPrefs.getShowAdsKey()) ?: true
            // A DataStore flow does not complete, so this collection runs until viewModelScope is
            // cancelled; the showAdsKey writes in updateAdsConsent are re-emitted here.
            AppSettings.getDataStore(context).data
                .map { prefs -> prefs[AppSettings.showAdsKey] ?: true }
                .collect { showAdsSetting ->
                    uiState.update { it.copy(showAds = showAdsSetting && initialShowAds) }
                }
        }
    }

    fun getAnalytics(): FirebaseAnalytics = firebaseAnalytics

    /**
     * position must be inside the name-filtered list, otherwise indexing throws.
     */
    fun getStation(position: Int): StationInfo = stations.filter { it.name != null }[position]

    private fun initRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // 300 seconds is the minimum gap between real fetches; calls within that gap are served
        // from the cached values.
        val config = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(300) // In seconds
            .build()
        remoteConfig.setConfigSettingsAsync(config)
        // With these XML defaults in place, getBoolean returns a default value when a key was
        // never fetched.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_default)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onRemoteConfigFetched(remoteConfig, task)
            }
    }

    /**
     * The six flags are saved whether or not the fetch succeeded, so after a failure they hold the
     * previously activated or default values.
     */
    private fun onRemoteConfigFetched(remoteConfig: FirebaseRemoteConfig, task: Task<Boolean>) {
        if (task.isSuccessful() && task.getResult() != null) {
            val updated = task.getResult()
            Log.d(tag + "-Firebase", "Config params updated: " + updated)
        } else {
            Log.d(tag + "-Firebase", "Fetch failed")
        }
        // The saves run one after another in a single coroutine, each suspending until written.
        viewModelScope.launch {
            RemoteConfigPrefs.saveSetting(
                getApplication<Application>().applicationContext,
                RemoteConfigPrefs.getShowAdsKey(),
                remoteConfig.getBoolean("show_ads")
            )
            RemoteConfigPrefs.saveSetting(
                getApplication<Application>().applicationContext,
                RemoteConfigPrefs.getShowAdsCzechKey(),
                remoteConfig.getBoolean("show_ads_czech")
            )
            RemoteConfigPrefs.saveSetting(
                getApplication<Application>().applicationContext,
                RemoteConfigPrefs.getAlternativeSourceKey(),
                remoteConfig.getBoolean("alternative_source")
            )
            RemoteConfigPrefs.saveSetting(
                getApplication<Application>().applicationContext,
                RemoteConfigPrefs.getUseBKey(),
                remoteConfig.getBoolean("use_b")
            )
            RemoteConfigPrefs.saveSetting(
                getApplication<Application>().applicationContext,
                RemoteConfigPrefs.getShowTrendKey(),
                remoteConfig.getBoolean("show_trend")
            )
            RemoteConfigPrefs.saveSetting(
                getApplication<Application>().applicationContext,
                RemoteConfigPrefs.getTrendUseApiBKey(),
                remoteConfig.getBoolean("trend_use_api_b")
            )

        }
    }

    /**
     * A favorite exists only when both id and number are non-empty. The tick is raised in both
     * branches so the state always changes; StateFlow does not emit a value equal to the current
     * one, so a reload with unchanged data would otherwise go unseen.
     */
    fun loadFavoriteTrain(context: android.content.Context) {
        val id = PreferenceHelper.getStringOrDefault(context, "favorite_train_id", "")
        val number = PreferenceHelper.getStringOrDefault(context, "favorite_train_number", "")
        val arrival = PreferenceHelper.getStringOrDefault(context, "favorite_train_arrival", "")
        val delay = PreferenceHelper.getStringOrDefault(context, "favorite_train_delay", "")
        val city = PreferenceHelper.getStringOrDefault(context, "favorite_train_city", "")
        val relation = PreferenceHelper.getStringOrDefault(context, "favorite_train_relation", "")
        val brand = PreferenceHelper.getStringOrDefault(context, "favorite_train_brand", "")
        val source = PreferenceHelper.getStringOrDefault(context, "favorite_train_source", "")
        val departure = PreferenceHelper.getBoolean(context, "favorite_departure", false)
        Log.d("INFO-FAV", "loadFavoriteTrain: current = id [$id], number [$number]")
        if (id!!.isNotEmpty() && number!!.isNotEmpty()) {
            uiState.update {
                it.copy(
                    favoriteTrain = FavoriteTrain(
                        id,
                        number,
                        arrival!!,
                        delay!!,
                        city!!,
                        relation!!,
                        brand!!,
                        source!!,
                        departure
                    ),
                    favoriteTrainSnackbarTick = it.favoriteTrainSnackbarTick + 1
                )
            }
        } else {
            uiState.update {
                it.copy(
                    favoriteTrain = null,
                    favoriteTrainSnackbarTick = it.favoriteTrainSnackbarTick + 1
                )
            }
        }
    }

    /**
     * The list is read from storage each time, so callers that change it reload through here to
     * refresh both the state and the trends.
     */
    fun loadQuickList(context: android.content.Context) {
        viewModelScope.launch {
            val stations = QuickListSaver.loadStations(context)
            // showCustomerIcon is true only for an empty quick list.
            uiState.value = uiState.value.copy(quickSearchItems = stations, showCustomerIcon = stations.isEmpty())
            updateStations(context, stations)
        }
    }

    /**
     * Decides between a full refresh, a partial fetch and doing nothing. Example: trends for A and
     * B saved 2 minutes ago and a list of A, B, C gives a partial fetch of C only; after 6 minutes
     * all targets are fetched again; with A and B only and a fresh cache nothing is launched.
     */
    private fun updateStations(context: android.content.Context, stations: List<StationInfo>) {
        val now = System.currentTimeMillis()
        val existingTrends = uiState.value.stationTrends

        // An empty trend map always counts as stale, so clearing the trends makes the next call
        // run in full.
        val isCacheValid = (now - lastUpdateTime < cacheTimeoutMs) && existingTrends.isNotEmpty()

        // Only the first five quick-list stations get trends.
        val targetStations = stations.take(maxStations)

        // Only quick-list stations without an entry yet are fetched while the cache is fresh.
        // Stations with a null `id` all share the key "", so at most one of them is tracked.
        val stationsToFetch = targetStations.filter {
            !existingTrends.containsKey(it.id ?: "")
        }

        if (!isCacheValid || stationsToFetch.isNotEmpty()) {
            viewModelScope.launch {

                val showTrend = RemoteConfigPrefs.loadSetting(
                    context,
                    RemoteConfigPrefs.getShowTrendKey()
                ) ?: true

                // With trends switched off the map is emptied, and since an empty map is never a
                // valid cache, each later call checks the flag again.
                if (!showTrend) {
                    uiState.update {
                        it.copy(stationTrends = emptyMap())
                    }
                    return@launch
                }

                val country = CountryPrefs.loadCountry(context)
                // Outside PL every target is marked NotLoaded and nothing is fetched;
                // lastUpdateTime is left unchanged.
                if (country != Country.PL) {
                    uiState.update {
                        it.copy(stationTrends = targetStations.associate { s ->
                            (s.id ?: "") to StationTrend.NotLoaded
                        })
                    }
                    return@launch
                }

                // Defaults to false when the flag was never saved, and is passed through to
                // fetchTrend.
                val abTest = RemoteConfigPrefs.loadSetting(
                    context,
                    RemoteConfigPrefs.getTrendUseApiBKey()
                ) ?: false

                // true only when the stored active tab is 1; a missing value counts as 0.
                val active = (AppSettings.loadSetting(context, AppSettings.activeTabKey) ?: 0) == 1

                AppSettings.loadSetting(context, AppSettings.showTrainsGoneKey)

                // The timestamp is taken when the refresh starts, not when the fetches finish, and
                // every target is reset to Unknown before its fetch.
                if (!isCacheValid) {
                    lastUpdateTime = now
                    uiState.update {
                        it.copy(stationTrends = targetStations.associate { s ->
                            (s.id ?: "") to StationTrend.Unknown
                        })
                    }
                } else {
                    // Keeps only saved trends whose key is a current target id, then adds Unknown
                    // for the stations about to be fetched.
                    val targetNames = targetStations.mapNotNull { it.id }.toSet()
                    val kept = existingTrends.filterKeys { it in targetNames }
                    val added = stationsToFetch.associate { s ->
                        (s.id ?: "") to StationTrend.Unknown
                    }

                    uiState.update {
                        it.copy(stationTrends = kept + added)
                    }
                }

                // Stations lacking `id` or `name` are skipped below and stay Unknown.
                val fetchTargets = if (!isCacheValid) targetStations else stationsToFetch

                // Each station gets its own IO coroutine; results arrive in any order and each is
                // merged with + inside update, so one completion does not drop another's entry.
                fetchTargets.forEach {
                    val id = it.id ?: return@forEach
                    val name = it.name ?: return@forEach

                    viewModelScope.launch(Dispatchers.IO) {
                        val trend = trendService.fetchTrend(name, id, abTest, active, true)
                        uiState.update {
                            it.copy(stationTrends = it.stationTrends + (id to trend))
                        }
                    }
                }
            }
        }
    }

    /**
     * The country is saved before the quick list reloads. loadQuickList and syncQuickList each
     * start their own coroutine, so the reload does not wait for the sync and can finish before
     * it.
     */
    fun selectCountry(context: Context, country: Country) {
        AnalyticsLogger.logCountryChange(country.name)
        viewModelScope.launch {
            CountryPrefs.saveCountry(context, country)
            loadQuickList(context)
            uiState.update {
                it.copy(
                    stationName = ""
                )
            }
            syncQuickList(context)
        }
    }

    /**
     * Only stores the text; a search runs through searchCurrentQuery or searchStations.
     */
    fun setQuery(newName: String) {
        uiState.value = uiState.value.copy(stationName = newName)
    }

    /**
     * The UI calls this after acting on navigateToStation, so the same target does not trigger
     * navigation again.
     */
    fun resetNavigation() {
        uiState.update { it.copy(navigateToStation = null) }
    }

    fun searchCurrentQuery() {
        searchStations(uiState.value.stationName)
    }

    /**
     * The in-app and subscription queries run independently; each callback sets its own flag and
     * calls updateAdsConsent, and only the second answer gets past its null check. Any returned
     * purchase counts, whatever its state.
     */
    private fun queryPurchases(billingClient: BillingClient) {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
        ) { billingResult, purchases ->
            Log.d(
                tag + "-Billing",
                "queryPurchasesAsync/INAPP: " + billingResult + ": " + purchases
            )
            // A null or empty purchase list both mean no purchase of this type.
            if (purchases == null || purchases.isEmpty()) {
                hasInAppPurchases = false
            } else {
                hasInAppPurchases = true
            }
            updateAdsConsent()
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
        ) { billingResult, purchases ->
            Log.d(tag + "-Billing", "queryPurchasesAsync/SUBS: " + billingResult + ": " + purchases)
            if (purchases == null || purchases.isEmpty()) {
                hasSubsPurchases = false
            } else {
                hasSubsPurchases = true
            }
            updateAdsConsent()
        }
    }

    /**
     * Same as loadFavoriteTrain, including the tick increment.
     */
    fun restoreFavorites(context: Context) {
        loadFavoriteTrain(context)
    }

    /**
     * The event is logged before removal, with an empty name when the station has none.
     */
    fun removeFromQuickList(context: Context, station: StationInfo) {
        AnalyticsLogger.logQuickListRemove(station.name ?: "")

        viewModelScope.launch {
            // The quick list is keyed by `id` when present, falling back to `name`.
            val key = station.id ?: station.name
            // With neither id nor name nothing is removed, yet the list is still reloaded.
            if (key != null) {
                QuickListSaver.removeStation(context, key)
            }
            loadQuickList(context)
        }
    }

    /**
     * Stations with an id navigate right away; those with only a name are first resolved through
     * the timetable source; those with neither are ignored.
     */
    fun selectStation(context: Context, station: StationInfo) {

        val stationId = station.id
        // With a known `id`, navigation starts at once while the quick-list save runs in the
        // background.
        if (stationId != null) {
            AnalyticsLogger.logQuickListClick(station.name ?: "")
            viewModelScope.launch {
                QuickListSaver.addStation(context, station)
                loadQuickList(context)
            }
            // Navigation is set before the quick-list save finishes, since the save runs in the
            // coroutine above.
            uiState.update {
                it.copy(navigateToStation = stationId to (station.name!!))
            }
            return

        } else {

            val stationName = station.name
            if (stationName != null) {
                viewModelScope.launch {

                    // The wait layout covers only the lookup, and is hidden again whatever the
                    // result.
                    uiState.update { it.copy(showWaitLayout = true) }

                    // This local shadows the parameter, so the resolved station, not the tapped
                    // one, is saved and navigated to.
                    val station = resolveStation(stationName)

                    uiState.update { it.copy(showWaitLayout = false) }

                    val id = station?.id
                    val name = station?.name
                    // An unresolved station, or one missing `id` or `name`, ends the flow silently: no
                    // save, no navigation.
                    if (station == null || id == null || name == null) {
                        return@launch
                    }

                    QuickListSaver.addStation(context, station)
                    loadQuickList(context)

                    uiState.update {
                        it.copy(navigateToStation = id to name)
                    }
                }
            }
        }
    }

    /**
     * Shows the wait layout and hides any old alert, searches on the IO dispatcher, then stores
     * the names and shows the alert when nothing was found. A non-empty result logs a Found event;
     * an empty one is logged and reported.
     */
    fun searchStations(value: String) {
        viewModelScope.launch {
            uiState.value = uiState.value.copy(showWaitLayout = true, showAlertDialog = false)
            AnalyticsLogger.logStationSearch(value)
            val result = findStationNames(value)

            // Besides returning names, findStationNames replaced stations, which getStation uses
            // to map a position back to a station.
            uiState.value = uiState.value.copy(
                searchList = result,
                showAlertDialog = result.isEmpty()
            )
            uiState.value = uiState.value.copy(showWaitLayout = false)

            if (result.isNotEmpty()) {
                GaEventLogger.logEvent(firebaseAnalytics, "Found", value)
            } else {
                AnalyticsLogger.logStationSearchNoResults(value)
                ErrorReporter.recordEmptyStationSearch(value)
            }
        }
    }

    /**
     * Public, yet it acts only after both purchase queries have answered. Example: inApp false and
     * subs true gives boughtRemoveAds true and showAds false, which the init collector then writes
     * into the state.
     */
    fun updateAdsConsent() {
        val inApp = hasInAppPurchases
        val subs = hasSubsPurchases
        if (inApp == null || subs == null) {
            return
        }
        val boughtRemoveAds = inApp || subs

        val showAds = !boughtRemoveAds
        viewModelScope.launch {
            AppSettings.saveSetting(
                getApplication<Application>().applicationContext,
                AppSettings.showAdsKey, showAds
            )
            AppSettings.saveSetting(
                getApplication<Application>().applicationContext,
                AppSettings.boughtRemoveAdsKey,
                boughtRemoveAds
            )

        }
    }

    /**
     * Saves and then reloads, so the quick-list state and trends follow the stored list.
     */
    fun addToQuickList(context: android.content.Context, station: StationInfo) {
        viewModelScope.launch {
            QuickListSaver.addStation(context, station)
            loadQuickList(context)
        }
    }

    /**
     * Clears only the displayed names; stations keeps the last results.
     */
    fun clearStations() {
        uiState.update { it.copy(searchList = emptyList()) }
    }

    fun hideAlertDialog() {
        uiState.update { it.copy(showAlertDialog = false) }
    }

    /**
     * Matches against the stored list rather than the state, using the current query text.
     */
    fun removeStationByName(context: android.content.Context) {
        viewModelScope.launch {
            val currentName = uiState.value.stationName
            val list = QuickListSaver.loadStations(context)
            // The first quick-list entry whose `name` matches the current query, ignoring case, is
            // removed. Without a match, or if it has no `id`, nothing is removed.
            val stationToRemove = list.find { it.name.equals(currentName, ignoreCase = true) }
            stationToRemove?.id?.let {
                QuickListSaver.removeStation(context, it)
            }
            // The list is reloaded and the alert hidden even when nothing matched.
            loadQuickList(context)
            hideAlertDialog()
        }
    }

    /**
     * Runs on its own; callers do not wait for the sync to finish.
     */
    fun syncQuickList(context: Context) {
        viewModelScope.launch {
            ApiProvider.syncQuickList(context)
        }
    }

    // #====================
    // # PRIVATE FUNCTIONS
    // #====================

    private fun setupBillingClient() {
        // The purchase-update listener only logs; ad settings change only through the queries made
        // once setup succeeds.
        val billingClient = BillingClient
            .newBuilder(getApplication<Application>().applicationContext)
            .setListener { _, _ ->
                Log.d(
                    tag + "-Billing",
                    "initBilling"
                )
            }
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build()
            )
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Purchases are queried only on a successful setup; any other response leaves both
                // flags null, so updateAdsConsent never writes.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.v(tag + "-Billing", "Setup Billing Done")
                    queryPurchases(billingClient)
                }
            }

            // A disconnect is only logged; no new connection is started here.
            override fun onBillingServiceDisconnected() {
                Log.v(tag + "-Billing", "Billing client Disconnected")
            }
        })
    }

    /**
     * Prefers a case-insensitive exact name match, else the first result. Example: results "Main
     * West" and "main" for the query "Main" give "main". Returns null with no source, no results
     * or an exception, and uses only the primary source.
     */
    private suspend fun resolveStation(query: String): StationInfo? = withContext(Dispatchers.IO) {
        try {
            val source = ApiProvider.getTimetableSource()
            val stations = source?.findStations(query) ?: emptyList()
            stations.firstOrNull { it.name.equals(query, ignoreCase = true) }
                ?: stations.firstOrNull()
        } catch (e: Exception) {
            ErrorReporter.recordApiException("resolveStation: $query", e)
            null
        }
    }

    /**
     * Runs on the IO dispatcher and assigns stations from there. The fallback source is asked only
     * when the primary gives nothing, names that are null are dropped, and an exception is
     * reported and gives an empty list.
     */
    private suspend fun findStationNames(query: String): List<String> =
        withContext(Dispatchers.IO) {
            try {
                val source = ApiProvider.getTimetableSource()
                stations = source?.findStations(query) ?: listOf()

                if (stations.isEmpty() && ApiProvider.getFallbackSource() != null) {
                    stations = ApiProvider.getFallbackSource()!!.findStations(query)
                }
                stations.mapNotNull { it.name }
            } catch (e: Exception) {
                ErrorReporter.recordApiException("searchStation: $query", e)
                emptyList()
            }
        }
}

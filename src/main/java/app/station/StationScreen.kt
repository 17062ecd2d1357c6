/*
 * StationScreen draws a station board from a StationUiState and sends refresh, direction and item
 * taps up as callbacks. Its only state of its own is the list's scroll position. StationScreenHost
 * binds it to StationViewModel. The host collects uiState, and its effects are keyed on
 * shouldLoad, isArrival, errorMessage and rateEvent; each calls back into the view model, which
 * changes the state and recomposes the screen. The host also turns a tapped ConnectionInfo into
 * the ten arguments of its own onTravelClick, taking the time and delay from the side that matches
 * the current mode.
 */
package app.station

import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import banner.MessageBanner
import components.AdsBanner
import components.TravelListItem
import components.WaitLayout
import components.rememberAdBannerHeight
import kotlinx.coroutines.delay
import lsk.rl.delaypkp.R
import model.ConnectionInfo
import model.SourceType
import app.util.AnalyticsLogger
import app.util.ReviewHelper

/**
 * A single Box stacks the layers in drawing order: the header and either the empty message or the
 * list, then the date button, then the optional ad banner, then the wait overlay. Later layers
 * cover earlier ones.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StationScreen(
    paddingValues: PaddingValues,
    stationId: String,
    stationName: String,
    uiState: StationUiState,
    onChangeTimeClick: () -> Unit,
    onRefreshStation: () -> Unit,
    onCloseDialog: () -> Unit,
    onTravelClick: (ConnectionInfo) -> Unit
) {
    // Remembered across recompositions, so a reload of the table keeps the scroll position; only
    // the isArrival effect moves it back to the top.
    val listState = rememberLazyListState()
    // The same height feeds both the list's bottom padding and the button's offset, so the two
    // stay lined up when ads are shown.
    val adBannerHeight = rememberAdBannerHeight()
    // The bottom navigation bar inset is added to the list's bottom padding by hand, because the
    // host's Scaffold passes zero insets.
    val navigationBarsBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Jump back to the top of the list when switching between arrivals and departures
    LaunchedEffect(uiState.isArrival) {
        // This effect also runs on first composition. The check skips the scroll when the list is
        // already at the top, so only a real switch between arrivals and departures resets the
        // position.
        if (listState.firstVisibleItemIndex != 0 || listState.firstVisibleItemScrollOffset != 0) {
            // scrollToItem jumps without animation. It suspends, so a further switch that restarts
            // the effect cancels a jump still in progress.
            listState.scrollToItem(0)
        }
    }

    Box(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(modifier = Modifier.fillMaxSize().align(Alignment.Center)) {
            // background comes before statusBarsPadding, so the primary colour also fills the area
            // under the status bar while the icon and title sit below it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .statusBarsPadding()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With the tint set to Color.Unspecified, the drawable keeps its own colours
                // instead of taking the content colour.
                Icon(
                    painter = painterResource(R.drawable.train),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp).padding(top = 2.dp, end = 5.dp),
                    tint = Color.Unspecified
                )
                // The title is read from the state that setStationTitle fills in the host, not
                // from the stationName argument.
                Text(
                    text = uiState.stationName,
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge
                )
            }

            // The empty message is shown only when nothing is loading. While refreshing, an empty
            // list stays inside PullToRefreshBox so the refresh indicator remains visible.
            if (uiState.table.isEmpty() && !uiState.isRefreshing && !uiState.showWaitLayout) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = stringResource(id = R.string.noTrainsWithDelay),
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Image(
                            painter = painterResource(R.drawable.train_alert),
                            contentDescription = null,
                            modifier = Modifier.padding(top = 2.dp, end = 5.dp)
                        )
                    }
                }
            } else {
                // The list is also shown while a load is running, even when the table is empty, so
                // the pull gesture and its indicator always have a place to appear.
                PullToRefreshBox(
                    isRefreshing = uiState.isRefreshing,
                    onRefresh = { onRefreshStation() },
                    modifier = Modifier.background(MaterialTheme.colorScheme.background)
                ) {
                    // The bottom padding is the button's own bottom offset plus 64 dp, which
                    // leaves the 56 dp button and an 8 dp gap clear of the last row. For example,
                    // a 48 dp navigation bar without ads gives 48 + 32 + 64 = 144 dp, and a 50 dp
                    // banner gives 48 + 50 + 24 + 64 = 186 dp.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = 8.dp,
                            top = 8.dp,
                            end = 8.dp,
                            bottom = navigationBarsBottom +
                                (if (uiState.showAds) adBannerHeight + 24.dp else 32.dp) + 64.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // No key is given, so rows are tracked by their position. TravelListItem
                        // gets a fresh copy on every recomposition, the click hands the original
                        // item up, and the second argument is true in departure mode.
                        items(uiState.table) { travel ->
                            TravelListItem(
                                travel.copy(),
                                !uiState.isArrival,
                                { onTravelClick(travel) }
                            )
                        }
                    }
                }
            }
        }

        // The bottom offset uses the same figures as the list padding: 24 dp above the banner with
        // ads, 32 dp without them.
        FloatingActionButton(
            onClick = onChangeTimeClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(
                    end = 32.dp,
                    bottom = if (uiState.showAds) 24.dp + adBannerHeight else 32.dp
                ),
            containerColor = MaterialTheme.colorScheme.primaryContainer
        ) {
            Icon(imageVector = Icons.Default.DateRange, contentDescription = null)
        }

        // The banner is drawn after the button at the bottom centre. The button's offset lifts it
        // above the banner, so the two do not overlap.
        if (uiState.showAds) {
            AdsBanner(Modifier.align(Alignment.BottomCenter), R.string.banner_ad_unit_id_2)
        }
        // WaitLayout is drawn last in the Box, so it sits above the list, the button and the
        // banner.
        if (uiState.showWaitLayout) {
            WaitLayout()
        }
    }
}

/**
 * Gets the view model, runs the load, title, error and rate-prompt effects against it, and wraps
 * StationScreen in a Scaffold that adds no insets.
 */
@Composable
fun StationScreenHost(
    stationId: String,
    name: String,
    onBack: () -> Unit,
    onTravelClick: (String, String, String, String, String, String, String, String, SourceType, Boolean) -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the board state
    // survives recomposition and configuration changes.
    val stationViewModel: StationViewModel = viewModel()
    // Each new state value recomposes the host, and every effect whose key changed restarts.
    val uiState by stationViewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The effect restarts whenever shouldLoad changes, but it logs and loads only when the flag is
    // true.
    LaunchedEffect(uiState.shouldLoad) {
        if (uiState.shouldLoad) {
            // The view is logged once for each time shouldLoad turns true, alongside the load
            // itself.
            AnalyticsLogger.logStationView(name, stationId)
            stationViewModel.loadStationData(stationId, false)
        }
    }

    // This runs on first composition and again on each arrival/departure switch, so the title is
    // set from the start and refreshed after every switch.
    LaunchedEffect(uiState.isArrival) {
        stationViewModel.setStationTitle(name, context)
    }

    // The key compares values, so an identical message arriving twice in a row shows no second
    // toast. Null or empty messages are ignored.
    LaunchedEffect(uiState.errorMessage) {
        val message = uiState.errorMessage
        if (!message.isNullOrEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            // clearRatePrompt runs only when a toast was actually shown.
            stationViewModel.clearRatePrompt()
        }
    }

    LaunchedEffect(uiState.rateEvent) {
        // Without an Activity the effect returns early, and evaluateRatePrompt is not called for
        // this event.
        val activity = context as? Activity ?: return@LaunchedEffect
        when (uiState.rateEvent) {
            is RatePromptState.Hidden -> {
                // If rateEvent changes during this delay, the effect is cancelled and restarted.
                // The pending banner or review request is then dropped.
                delay(2000L)
                // The banner is built and not kept, and its numeric arguments are passed
                // unchanged.
                MessageBanner(activity, R.mipmap.ic_launcher_n, "#e68817", 8, 17)
                // evaluateRatePrompt is reached only after the full 2000 ms wait and the prompt,
                // so an effect cancelled by a new rateEvent never reports this one.
                stationViewModel.evaluateRatePrompt()
            }
            is RatePromptState.Show -> {
                delay(2000L)
                ReviewHelper.requestReview(activity)
                stationViewModel.evaluateRatePrompt()
            }
            // A when on a sealed class has to cover every subclass, so a new RatePromptState needs
            // a branch here.
            RatePromptState.None, RatePromptState.Empty -> Unit
        }
    }

    // Intercepts the system back gesture, so leaving the screen always goes through onBack.
    BackHandler { onBack() }

    // Missing fields become empty strings and a missing source falls back to PL_ROZKLAD_PKP. The
    // delay is passed as text, for example 5 becomes "5 min" and null becomes "0 min". Time and
    // delay come from the arrival or departure side to match the current mode. The last argument
    // is true for departures.
    val onTravelItemClick: (ConnectionInfo) -> Unit = { travel ->
        try {
            // A missing train number or name is logged as an empty string, and a failure anywhere
            // in this block ends in the catch below.
            AnalyticsLogger.logTrainSelect(travel.number ?: "", travel.name ?: "", name)
            // For example, in departure mode a departureDelay of 5 becomes "5 min", and the
            // departure time is passed as well.
            val travelDelay = if (uiState.isArrival) travel.arrivalDelay else travel.departureDelay
            val travelTime = if (uiState.isArrival) travel.arrivalTime else travel.departureTime
            onTravelClick(
                travel.id ?: "",
                travel.number ?: "",
                travel.name ?: "",
                name,
                stationId,
                travelTime ?: "",
                travelDelay?.let { "$it min" } ?: "0 min",
                travel.date ?: "",
                travel.source ?: SourceType.PL_ROZKLAD_PKP,
                !uiState.isArrival
            )
        } catch (e: Exception) {
            // The exception is only logged, so a failed click leaves the user on this screen with
            // no feedback.
            Log.e("StationScreenHost", "open TravelDetails error", e)
        }
    }

    // Zero insets stop Scaffold from adding system-bar padding. StationScreen applies the status
    // and navigation bar insets itself, and padding them twice would shift the layout.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        // The date button switches between arrivals and departures through toggleDirection. The
        // isArrival change that follows scrolls the list to the top and sets the title again.
        // Closing the dialog leads to onBack, the same as the back gesture.
        StationScreen(
            paddingValues = it,
            stationId = stationId,
            stationName = name,
            uiState = uiState,
            onChangeTimeClick = { stationViewModel.toggleDirection(stationId) },
            onRefreshStation = { stationViewModel.reloadStation(stationId) },
            onCloseDialog = { onBack() },
            onTravelClick = onTravelItemClick
        )
    }
}

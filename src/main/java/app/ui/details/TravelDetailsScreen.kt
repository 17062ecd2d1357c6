/*
 * TravelDetailsScreenHost drives TravelDetailsViewModel. It calls start once for each distinct
 * params value, then draws whatever state comes back. The one-shot flags showPaywall and
 * pendingTrackedTrainNavigation are handled by effects that first report to the view model and
 * then navigate, so a later recomposition does not navigate a second time. The tracking and
 * favourite buttons call straight into the view model, and the dialog shows while
 * trackingAlreadyActiveMessage is not null. TravelDetailsBody holds no state of its own: it draws
 * the header, an optional notice and the stops, and takes each stop's status from a separate list
 * by the same index.
 */
package app.ui.details

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.transit.StationStatus
import components.AdsBanner
import components.WaitLayout
import lsk.rl.delaypkp.R
import lsk.rl.delaypkp.presentation.MainActivity

/**
 * The travel details screen: the body with the stops, the favourite and tracking buttons, the
 * "already active" dialog, and the way to the paywall.
 */
@Composable
fun TravelDetailsScreenHost(
    params: TravelDetailsParams,
    onBack: () -> Unit,
    navController: NavController
) {
    // Scoped to the nearest ViewModelStoreOwner, so tracking and favourite state outlive
    // recomposition.
    val viewModel: TravelDetailsViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The key compares by equality, so start runs again only when params differ, not on every
    // recomposition.
    LaunchedEffect(params) {
        viewModel.start(params)
    }

    // The flag is cleared first, so coming back from the paywall does not open it again.
    LaunchedEffect(uiState.showPaywall) {
        if (uiState.showPaywall) {
            viewModel.onPaywallShown()
            // The route string has to match a destination in the navigation graph, or navigate
            // throws.
            navController.navigate("trackingPaywall")
        }
    }

    // The tracked train opens the way its notification does: MainActivity hands it to the nav host.
    LaunchedEffect(uiState.pendingTrackedTrainNavigation) {
        // A null value means nothing is pending, and the effect ends without calling the view
        // model.
        val tracked = uiState.pendingTrackedTrainNavigation ?: return@LaunchedEffect
        // This is reported before the activity starts, so the state change stops the same train
        // from opening twice.
        viewModel.onTrackedTrainOpened()
        context.startActivity(Intent(context, MainActivity::class.java).apply {
            // When MainActivity already runs in the task, CLEAR_TOP finishes the screens above it,
            // and SINGLE_TOP hands it this intent instead of creating a new instance.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_tracking_train", true)
            putExtra("tracking_params", tracked)
        })
    }

    BackHandler { onBack() }

    // Zero insets stop Scaffold padding the system bars, because the body applies the status bar
    // inset itself and the button column applies the navigation bar inset.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        floatingActionButton = {
            Column(
                modifier = Modifier.navigationBarsPadding().padding(bottom = if (uiState.showAds) 56.dp else 0.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The button is shown while tracking is active even when showTrackingButton is
                // false, so a running tracking can always be reached.
                if (uiState.showTrackingButton || uiState.isTrackingActive) {
                    FloatingActionButton(
                        onClick = { viewModel.onTrackingClick() },
                        containerColor = if (uiState.isTrackingActive) CurrentColor else MaterialTheme.colorScheme.primaryContainer
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.notifications_active),
                            contentDescription = stringResource(
                                if (uiState.isTrackingActive) R.string.tracking_cancel_active else R.string.paywall_title
                            ),
                            modifier = Modifier.size(24.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
                FloatingActionButton(
                    onClick = { viewModel.toggleFavorite() },
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Icon(
                        painter = painterResource(if (uiState.isFavorite) R.drawable.star_fill else R.drawable.star_empty),
                        contentDescription = stringResource(R.string.favourite_train),
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        }
    ) {
        TravelDetailsBody(
            paddingValues = it,
            uiState = uiState,
            onRefresh = { viewModel.refresh() },
            onBackClick = onBack
        )
    }

    // Copying the value into a local is what lets the null check smart-cast it. A property read
    // through a delegate such as uiState cannot be smart-cast.
    val alreadyActive = uiState.trackingAlreadyActiveMessage
    if (alreadyActive != null) {
        // The confirm button opens the tracked train and the dismiss button stops tracking.
        // Tapping outside the dialog only dismisses it.
        AlertDialog(
            onDismissRequest = { viewModel.dismissAlreadyActive() },
            confirmButton = {
                TextButton(onClick = { viewModel.openTrackedTrain() }, content = alreadyActiveConfirmButtonLambda)
            },
            dismissButton = {
                TextButton(onClick = { viewModel.stopTracking() }, content = alreadyActiveCancelButtonLambda)
            },
            title = alreadyActiveTitleLambda,
            text = { Text(alreadyActive) }
        )
    }
}

/**
 * The header with the train's brand and number, then the stops, each marked with its status, in
 * a list that pulls to refresh. Without stops the error text takes the list's place.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TravelDetailsBody(
    paddingValues: PaddingValues,
    uiState: TravelDetailsUiState,
    onRefresh: () -> Unit,
    onBackClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .statusBarsPadding()
                    .padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBackClick) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
                Icon(
                    painter = painterResource(R.drawable.train),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp).padding(top = 2.dp, end = 5.dp),
                    tint = Color.Unspecified
                )
                // trim drops the space when one part is empty. For example, an empty brand and the
                // number "123" give "123" instead of " 123".
                Text(
                    text = "${uiState.brand} ${uiState.trainNumber}".trim(),
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge
                )
            }

            // This notice sits above the pull-to-refresh area, so it stays in place while the
            // stops scroll.
            if (uiState.trainAlreadyPassedStation) {
                Text(
                    text = stringResource(R.string.train_was_station),
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            PullToRefreshBox(
                isRefreshing = uiState.isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize()
            ) {
                // The larger bottom padding with ads keeps the last stops clear of the banner and
                // of the floating buttons that are lifted above it.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 8.dp,
                        top = 8.dp,
                        end = 8.dp,
                        bottom = if (uiState.showAds) 200.dp else 150.dp
                    )
                ) {
                    // The local copy lets the null check carry over to the Text below.
                    val error = uiState.errorMessage
                    // The error is shown only when there are no stops. With stops present it stays
                    // hidden, and with no stops and no error the list is simply empty.
                    if (uiState.stations.isEmpty() && error != null) {
                        item {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = error,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodyLarge
                                )
                                Image(
                                    painter = painterResource(R.drawable.train_alert),
                                    contentDescription = null,
                                    modifier = Modifier.padding(top = 8.dp)
                                )
                            }
                        }
                    }
                    // Statuses pair with stops by index, and a missing index gives UPCOMING. For
                    // example, five stops with three statuses leave the last two marked as
                    // upcoming.
                    itemsIndexed(uiState.stations) { index, station ->
                        TravelStationItem(
                            station,
                            uiState.stationStatuses.getOrNull(index) ?: StationStatus.UPCOMING
                        )
                    }
                }
            }
        }

        if (uiState.showAds) {
            // Unlike the station board, no ad unit argument is passed here.
            AdsBanner(Modifier.align(Alignment.BottomCenter))
        }
        // Drawn last, so it covers the list while the first load runs.
        if (uiState.showWaitLayout) {
            WaitLayout()
        }
    }
}

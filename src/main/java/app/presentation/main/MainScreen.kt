/*
 * Compose UI of the station search screen. MainScreenHost owns the MainViewModel, collects its
 * MainUiState, and runs the side effects: the first loads, ads consent on resume, the
 * favourite-train snackbar, back handling and navigation. It then hands state and callbacks to the
 * stateless MainScreen. MainScreen shows the search box above either the quick list or the search
 * results, animating between them by whether results exist, and layers the settings button, ad
 * banner and wait layout on top. List rows report taps by index, and the host maps each index back
 * to a station.
 */
package app.presentation.main

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.model.Country
import app.model.StationInfo
import app.model.StationTrend
import app.util.AnalyticsLogger
import components.AdsBanner
import components.CountryCardSelector
import components.rememberAdBannerHeight
import components.WaitLayout
import lsk.rl.delaypkp.R

/**
 * Индикатор тренда: загрузка либо маленький кружок (точка) перед значением процента
 *
 * @param trend Тренд
 */
@Composable
internal fun TrendIndicator(trend: StationTrend) {
    // Each state maps to one colour: green for Good, amber for Warning, red for Bad and gray for
    // Unknown. NotLoaded draws nothing, so the row shows only the station name.
    when (trend) {
        is StationTrend.NotLoaded -> Unit
        is StationTrend.Loading -> {
            // Loading shows a 14dp spinner, slightly larger than the 8dp badge dot.
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = MaterialTheme.colorScheme.secondary,
                strokeWidth = 2.dp
            )
        }
        is StationTrend.Unknown -> {
            // Unknown has no percentage, so a dash takes its place.
            TrendBadge(Color.Gray, "—")
        }
        is StationTrend.Good -> {
            // For example, Good(12) draws a green dot followed by "12%".
            TrendBadge(Color(0xFF4CAF50), "${trend.value}%")
        }
        is StationTrend.Warning -> {
            TrendBadge(Color(0xFFFFA000), "${trend.value}%")
        }
        is StationTrend.Bad -> {
            TrendBadge(Color(0xFFF44336), "${trend.value}%")
        }
    }
}

/**
 * Draws an 8dp filled circle, a 4dp gap and one line of 12sp text, all in the same colour and
 * centred vertically.
 */
@Composable
private fun TrendBadge(color: Color, text: String) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Canvas(modifier = Modifier.size(8.dp)) {
            drawCircle(color)
        }
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = text, color = color, fontSize = 12.sp, maxLines = 1)
    }
}

/**
 * Stateless: it draws only from uiState and snackbarVisible and reports every user action through
 * a callback, changing no state of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    paddingValues: PaddingValues,
    uiState: MainUiState,
    snackbarVisible: Boolean,
    openStation: (Int) -> Unit,
    onSearchClick: () -> Unit,
    onQuickSelectItem: (Int) -> Unit,
    onQuickLongClickItem: (Int) -> Unit,
    onChangeStationName: (String) -> Unit,
    onChangeCountry: (Country) -> Unit,
    onDismissAlert: () -> Unit,
    openSettings: () -> Unit
) {
    // Read here because the animated FAB padding below adds it while ads are shown.
    val adBannerHeight = rememberAdBannerHeight()

    // Results are shown on surface and the quick list on background, so the screen color follows
    // which content is visible.
    val color = if (uiState.searchList.isEmpty()) {
        MaterialTheme.colorScheme.background
    } else {
        MaterialTheme.colorScheme.surface
    }

    // The dialog only appears for queries of at least three characters, the same threshold that
    // enables the search button.
    if (uiState.showAlertDialog && uiState.stationName.length > 2) {
        // Tapping outside the dialog and pressing its button both call onDismissAlert, which the
        // host maps to removeStationByName.
        AlertDialog(
            onDismissRequest = onDismissAlert,
            confirmButton = {
                TextButton(onClick = onDismissAlert) {
                    Text(stringResource(R.string.enter_go))
                }
            },
            text = {
                Text(stringResource(R.string.search_again))
            }
        )
    }

    // The Scaffold padding is applied before the background, so the colour chosen above fills only
    // the area inside that padding.
    Box(modifier = Modifier
        .padding(paddingValues)
        .fillMaxSize()
        .background(color = color)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize()) {

                // Верхняя часть: поле поиска, кнопка + выбор страны
                SearchBox(uiState, onSearchClick, onChangeStationName, onChangeCountry)

                // Нижняя часть: анимированное переключение содержимого
                AnimatedContent(
                    targetState = uiState.searchList.isNotEmpty(),
                    transitionSpec = {
                        if (targetState) {
                            // Переход вперёд: новый экран справа → старый уезжает влево
                            (slideInHorizontally { it } + fadeIn()) togetherWith
                                (slideOutHorizontally { -it } + fadeOut())
                        } else {
                            // Возврат назад: предыдущий экран слева → текущий уезжает вправо
                            (slideInHorizontally { -it } + fadeIn()) togetherWith
                                (slideOutHorizontally { it } + fadeOut())
                        }
                    }) { isSearchMode ->

                    if (isSearchMode) {
                        // searchList holds plain names. A tap passes the row index to openStation,
                        // which the host resolves with viewModel.getStation.
                        SearchStationList(uiState.searchList, openStation)
                    } else {
                        // Shown whenever searchList is empty: the quick list card, or its
                        // empty-state help when there is nothing in it.
                        QuickListAndEmptyInfo(uiState, onQuickSelectItem, onQuickLongClickItem)
                    }
                }
            }
        }

        // The FAB rises 72dp while a snackbar is visible and adds the banner height when ads are
        // shown. With a 50dp banner: snackbar plus ads gives 122dp, ads alone 74dp, neither 32dp.
        val fabBottomPadding by animateDpAsState(
            when {
                snackbarVisible && uiState.showAds -> adBannerHeight + 72.dp
                snackbarVisible -> 72.dp
                uiState.showAds -> adBannerHeight + 24.dp
                else -> 32.dp
            }
        )

        // navigationBarsPadding lifts the button above the system navigation bar before the
        // animated bottom padding is added.
        FloatingActionButton(
            onClick = { openSettings() },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(end = 32.dp, bottom = fabBottomPadding),
            containerColor = MaterialTheme.colorScheme.primaryContainer
        ) {
            Icon(Icons.Default.Settings, contentDescription = null)
        }

        // The banner is placed after the FAB, so it is drawn above it where they overlap.
        if (uiState.showAds) {
            // While showAds is true, the FAB, the snackbar host and the quick list card all add
            // rememberAdBannerHeight to their bottom spacing to stay clear of this banner.
            AdsBanner(Modifier.align(Alignment.BottomCenter))
        }

        // Drawn last in the Box so it covers the content, FAB and banner.
        if (uiState.showWaitLayout) WaitLayout()
    }
}

/**
 * Connects MainViewModel to MainScreen: it collects uiState, runs one-off and keyed effects, and
 * turns UI callbacks into ViewModel calls and the three navigation lambdas. The favourite-train
 * snackbar calls onTravelClick with id, number, brand, city, an empty string, arrival, delay,
 * relation, source and the departure flag, in that order.
 */
@Composable
fun MainScreenHost(
    onStationClick: (String, String) -> Unit,
    onSettingsClick: () -> Unit,
    onTravelClick: (String, String, String, String, String, String, String, String, String, Boolean) -> Unit
) {
    // ViewModel из текущего ViewModelStoreOwner
    val viewModel: MainViewModel = viewModel()
    // collectAsState recomposes the host each time the ViewModel emits a new MainUiState.
    val uiState by viewModel.uiStateFlow.collectAsState()
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // remember keeps one SnackbarHostState across recompositions, so the snackbar effect and the
    // Scaffold work on the same host.
    val snackbarHostState = remember { SnackbarHostState() }
    val adBannerHeight = rememberAdBannerHeight()
    // Read as a key so the lifecycle effect below registers again if the owner changes.
    val lifecycleOwner = LocalLifecycleOwner.current

    // --- Побочные эффекты ---

    // Загрузка данных при старте
    LaunchedEffect(Unit) {
        // Runs once each time the host enters composition, since the Unit key never changes. The
        // three calls are made in this order.
        viewModel.loadFavoriteTrain(context)
        viewModel.loadQuickList(context)
        viewModel.restoreFavorites(context)
    }

    // Управление жизненным циклом
    DisposableEffect(lifecycleOwner) {
        // Adding the observer while the owner is already resumed also delivers ON_RESUME, so ads
        // consent is refreshed on first composition as well as on every return to the foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.updateAdsConsent()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here keeps a replaced lifecycleOwner from holding onto this
        // observer and calling into the ViewModel.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Обработка событий UI (Snackbar)
    LaunchedEffect(uiState.favoriteTrainSnackbarTick) {
        // A new tick cancels the previous run. When favoriteTrain is null, the snackbar on screen
        // is dismissed and nothing new is shown.
        val train = uiState.favoriteTrain ?: run {
            snackbarHostState.currentSnackbarData?.dismiss()
            return@LaunchedEffect
        }
        // With Indefinite duration this suspends until the user taps the action or the dismiss
        // icon, or the effect is cancelled by a new key.
        val result = snackbarHostState.showSnackbar(
            message = context.getString(R.string.train_number_about) + train.number,
            actionLabel = context.getString(R.string.enter_go),
            withDismissAction = true,
            duration = SnackbarDuration.Indefinite
        )
        // Only the action button opens the train. The dismiss icon returns Dismissed, and nothing
        // further happens.
        if (result == SnackbarResult.ActionPerformed) {
            onTravelClick(
                train.id, train.number, train.brand, train.city, "",
                train.arrival, train.delay, train.relation, train.source, train.departure
            )
        }
    }

    // Back is intercepted only while search results are shown; with an empty list the default back
    // handling applies.
    if (uiState.searchList.isNotEmpty()) {
        // Back calls clearStations. Once searchList is empty, this handler is no longer composed.
        BackHandler { viewModel.clearStations() }
    }

    // Навигация
    LaunchedEffect(uiState.navigateToStation) {
        // resetNavigation clears the target after opening, so the same station is not opened
        // again; that change restarts this effect, which then finds null and does nothing.
        val station = uiState.navigateToStation
        if (station != null) {
            // The pair's first value goes to onStationClick's first parameter and the second to
            // its second; openStation below calls onStationClick with the id first, then the name.
            onStationClick(station.first, station.second)
            viewModel.resetNavigation()
        }
    }

    // Zero content insets leave the system bars to the children: SearchBox pads for the status
    // bar, and the FAB and snackbar host pad for the navigation bar. While ads are shown, the
    // snackbar also sits above the banner.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(bottom = if (uiState.showAds) adBannerHeight else 0.dp)
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        // currentSnackbarData is snapshot state, so when a snackbar appears or goes, MainScreen
        // recomposes and the FAB moves.
        MainScreen(
            paddingValues = it,
            uiState = uiState,
            snackbarVisible = snackbarHostState.currentSnackbarData != null,
            openStation = { position ->
                val station = viewModel.getStation(position)
                viewModel.addToQuickList(context, station)
                val name = station.name
                val id = station.id
                if (name != null) {
                    // The station is opened and logged only when both name and id are present. It
                    // is added to the quick list, and the alert hidden, either way.
                    if (id != null) {
                        AnalyticsLogger.logStationSelect(name, id)
                        onStationClick(id, name)
                    }
                }
                viewModel.hideAlertDialog()
            },
            onSearchClick = {
                viewModel.searchCurrentQuery()
                keyboardController?.hide()
            },
            onQuickSelectItem = { position ->
                viewModel.selectStation(context, uiState.quickSearchItems[position])
                viewModel.setQuery("")
            },
            onQuickLongClickItem = { position ->
                viewModel.removeFromQuickList(context, uiState.quickSearchItems[position])
            },
            onChangeStationName = { newName -> viewModel.setQuery(newName) },
            onChangeCountry = { viewModel.selectCountry(context, it) },
            onDismissAlert = { viewModel.removeStationByName(context) },
            openSettings = onSettingsClick
        )
    }
}

/**
 * Rows report their index in list, and the host looks that index up in uiState.quickSearchItems.
 * The list passed here must be that same list, as it is in QuickListAndEmptyInfo.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun QuickList(uiState: MainUiState, list: List<StationInfo>,
              onQuickSelectItem: (Int) -> Unit,
              onQuickLongClickItem: (Int) -> Unit) {
    if (list.isNotEmpty()) {
        LazyColumn(modifier = Modifier.fillMaxWidth(), userScrollEnabled = true) {
            items(list) { station ->
                val index = list.indexOf(station)
                // The index comes from indexOf, which finds the first equal entry. If two equal
                // StationInfo values were in the list, both rows would report the first one's
                // position.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = { onQuickSelectItem(index) },
                            onLongClick = { onQuickLongClickItem(index) }
                        )
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null name is shown as empty text.
                    Text(text = station.name.orEmpty(), modifier = Modifier.weight(1f))
                    // Trends are keyed by station id, so a station with no entry shows no indicator.
                    uiState.stationTrends[station.id]?.let { TrendIndicator(it) }
                }
            }
        }
    } else if (uiState.showCustomerIcon) {
        // The help text and icon appear only when the list is empty and showCustomerIcon is set.
        // Otherwise an empty list draws nothing inside the card.
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.quick_search_list),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 45.dp, vertical = 10.dp),
                textAlign = TextAlign.Center
            )
            Image(
                painter = painterResource(R.drawable.customer_support),
                contentDescription = null,
                modifier = Modifier
                    .size(86.dp)
                    .padding(vertical = 5.dp)
            )
        }
    }
}

/**
 * A "quick search" heading and a card that holds QuickList. The card's bottom padding is computed
 * from the navigation bar, the ads state and a fixed margin.
 */
@Composable
fun QuickListAndEmptyInfo(uiState: MainUiState,
                          onQuickSelectItem: (Int) -> Unit,
                          onQuickLongClickItem: (Int) -> Unit) {
    // With a 50dp banner and a 48dp navigation bar, ads on gives 48 + 74 + 64 = 186dp of bottom
    // padding, and ads off gives 48 + 32 + 64 = 144dp. The 24dp and 32dp terms match MainScreen's
    // FAB offsets when no snackbar is shown.
    val adBannerHeight = rememberAdBannerHeight()
    // Отступ снизу, чтобы карточка не уходила под системную панель, баннер и кнопку настроек
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
        (if (uiState.showAds) adBannerHeight + 24.dp else 32.dp) + 64.dp
    Column {
        Spacer(modifier = Modifier.height(15.dp))
        Text(
            stringResource(R.string.quickSearch),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 0.dp, bottom = 5.dp)
        )

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .padding(bottom = bottomPadding),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                QuickList(uiState, uiState.quickSearchItems, onQuickSelectItem, onQuickLongClickItem)
            }
        }
    }
}

/**
 * A controlled field: each keystroke goes to onChangeStationName, while the field shows
 * uiState.stationName, so the text changes only once the ViewModel stores the new value.
 */
@Composable
fun SearchBox(uiState: MainUiState,
              onSearchClick: () -> Unit,
              onChangeStationName: (String) -> Unit,
              onChangeCountry: (Country) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .statusBarsPadding()
            .padding(15.dp)
    ) {
        // Text, border and label stay black whether the field is focused or not, whatever the
        // theme.
        OutlinedTextField(
            value = uiState.stationName,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                focusedBorderColor = Color.Black,
                unfocusedBorderColor = Color.Black,
                focusedLabelColor = Color.Black,
                unfocusedLabelColor = Color.Black
            ),
            onValueChange = { onChangeStationName(it) },
            label = { Text(stringResource(R.string.search)) },
            singleLine = true
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The button's content color equals its container color, and when disabled both are
        // surface, so the label color is set on the Text itself; without it the label would be
        // invisible in both states.
        val isSearchEnabled = uiState.stationName.length >= 3
        // Three characters is the minimum: "Ber" enables the button, while "Be" leaves it
        // disabled.
        Button(
            onClick = onSearchClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = isSearchEnabled,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.surface,
                disabledContentColor = MaterialTheme.colorScheme.surface
            )
        ) {
            Text(
                stringResource(R.string.search),
                color = if (isSearchEnabled) {
                    MaterialTheme.colorScheme.surface
                } else {
                    MaterialTheme.colorScheme.primary
                }
            )
        }
        // The country cannot be changed while search results are shown.
        CountryCardSelector(
            isEnabled = uiState.searchList.isEmpty(),
            onCountrySelected = onChangeCountry)
    }
}


/**
 * Shows result names in a card. The outer Column paints the surface colour, matching the screen
 * colour MainScreen picks while results are shown.
 */
@Composable
fun SearchStationList(list: List<String>,
                      onItemClicked: (Int) -> Unit) {
    Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .padding(bottom = 5.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                StationList(list, onItemClicked)
            }
        }
    }
}

/**
 * Each name is a clickable Card that reports its index in list. indexOf returns the first match,
 * so two equal names both report the first position. An empty list draws nothing.
 */
@Composable
fun StationList(list: List<String>,
                onItemClicked: (Int) -> Unit) {
    if (list.isNotEmpty()) {
        LazyColumn(modifier = Modifier.fillMaxWidth(), userScrollEnabled = true) {
            items(list) { station ->
                Card(onClick = { onItemClicked(list.indexOf(station)) }) {
                    Text(
                        text = station,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                    )
                }
            }
        }
    }
}

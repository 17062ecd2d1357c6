/*
 * Holds Compose content lambdas for the travel details screen as top-level values. Three of them
 * supply localized labels for the dialog shown when tracking is already active: the confirm and
 * cancel button texts and the title. The fourth renders TravelDetailsBody with fixed sample state
 * for previewing.
 */
package app.ui.details

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import lsk.rl.delaypkp.R

/**
 * Lambdy Composable ekranu szczegółów podróży, współdzielone jako singletony.
 */
internal val alreadyActiveConfirmButtonLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.enter_go))
}

/**
 * Cancel label, typed as a RowScope lambda so it fits a button's content slot.
 */
internal val alreadyActiveCancelButtonLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.tracking_cancel_active))
}

/**
 * Title has no RowScope receiver, matching a plain dialog title slot.
 */
internal val alreadyActiveTitleLambda: @Composable () -> Unit = {
    Text(stringResource(R.string.tracking_already_active_title))
}

/**
 * Sample state sets errorMessage while station lists stay empty; refresh and back callbacks do
 * nothing.
 */
internal val previewDataLambda: @Composable () -> Unit = {
    val previewState = TravelDetailsUiState(
        trainNumber = "3100",
        brand = "IC",
        stations = emptyList(),
        stationStatuses = emptyList(),
        isFavorite = false,
        showAlarmButton = false,
        showAlarmDaysButton = false,
        errorMessage = "Error loading data",
    )
    TravelDetailsBody(
        paddingValues = PaddingValues(0.dp),
        uiState = previewState,
        onRefresh = { },
        onBackClick = { },
    )
}

/*
 * Holds fixed composable lambdas for the main screen: the dialog's OK button content, the
 * station-not-found message, the black 30 dp settings icon and the station-name field label. Each
 * lambda is built once, when the object is first initialized, and every read of a property returns
 * that same instance. All text except the OK label is taken from string resources, so it follows
 * the device locale.
 */
package app.presentation.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import lsk.rl.delaypkp.R

@Suppress("ObjectPropertyName", "unused")
object MainScreenSingletons {
    /** Content of the dialog's confirm text button. */
    val okButtonContent: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    /** Message shown when no station was found. */
    val stationNotFoundContent: @Composable () -> Unit = {
        Text(stringResource(R.string.stationNotFound))
    }

    /** Settings action icon. */
    val settingsIconContent: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.settings),
            contentDescription = stringResource(R.string.action_settings),
            tint = Color.Black,
            modifier = Modifier.size(30.dp)
        )
    }

    /** Label of the station name field. */
    val nameStationContent: @Composable () -> Unit = {
        Text(text = stringResource(R.string.nameStation))
    }
}

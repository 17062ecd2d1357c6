/*
 * Two composable lambdas for the licences top bar, each created once at object level so the slots
 * receive the same instance on every recomposition. Both read their strings through stringResource
 * while composing, so the texts follow the current configuration.
 */
package app.settings2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import lsk.rl.delaypkp.R

object LicenseScreenSingletons {
    /**
     * Held in object vals like SettingsScreenSingletons, so every recomposition receives the same
     * instance. The title of the licences top bar.
     */
    val titleLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.licenses))
    }

    /**
     * The back arrow inside the top bar's navigation IconButton.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back),
        )
    }
}

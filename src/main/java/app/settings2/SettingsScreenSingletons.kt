/*
 * Holds Compose content as lambdas stored on an object, so callers receive the same instances
 * every time they read them. Each row lambda calls a private RowScope composable that renders
 * string resources. previewLambda renders SettingsScreen with fixed values and callbacks that do
 * nothing.
 */
package app.settings2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.settings.DarkModePreference
import lsk.rl.delaypkp.R

@Suppress("KotlinUnusedLambdaInspection")
object SettingsScreenSingletons {
    /**
     * Each lambda is created once when the object initialises and is then reused by every caller.
     */
    val adFreeCardLambda: @Composable RowScope.() -> Unit = {
        adFreeCard()
    }

    val removeAdsButtonLambda: @Composable RowScope.() -> Unit = {
        removeAdsButton()
    }

    /**
     * The developer title and description.
     */
    val developerCardLambda: @Composable RowScope.() -> Unit = {
        developerCard()
    }

    val licenseButtonLambda: @Composable RowScope.() -> Unit = {
        licenseButton()
    }

    // Settings screen with fixed sample values and no-op callbacks
    val previewLambda: @Composable () -> Unit = {
        SettingsScreen(
            "1.0.0",
            0,
            { it: Int -> noopIntCallback(it) },
            true,
            { it -> noopBooleanCallback(it) },
            "",
            { it: String -> noopStringCallback(it) },
            DarkModePreference.SYSTEM,
            { it -> noopThemeCallback(it) },
            { noopRemoveAdsCallback() },
            false,
            { noopShowLicensesCallback() },
        )
    }

    /**
     * The title in bodyLarge sits above the description in bodySmall inside a Column. The RowScope
     * receiver is unused in the body; it only lets the function be called from the RowScope
     * lambdas above.
     */
    @Composable
    private fun RowScope.developerCard() {
        Column {
            Text(
                text = stringResource(R.string.developer),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = stringResource(R.string.developer_desc),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    /**
     * This card reuses the remove_ads string as its title and shows already_ad_free beneath it.
     */
    @Composable
    private fun RowScope.adFreeCard() {
        Column {
            Text(
                text = stringResource(R.string.remove_ads),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = stringResource(R.string.already_ad_free),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    /**
     * This is a single Text with default style, passed as content for a row or button.
     */
    @Composable
    private fun RowScope.licenseButton() {
        Text(
            text = stringResource(R.string.th_license),
        )
    }

    /**
     * The same remove_ads string also appears as the adFreeCard title.
     */
    @Composable
    private fun RowScope.removeAdsButton() {
        Text(
            text = stringResource(R.string.remove_ads),
        )
    }

    /**
     * These empty bodies give previewLambda named targets whose parameter types match the
     * callbacks of SettingsScreen.
     */
    private fun noopRemoveAdsCallback() {}

    private fun noopShowLicensesCallback() {}

    private fun noopStringCallback(it: String) {}

    private fun noopThemeCallback(it: DarkModePreference) {}

    private fun noopBooleanCallback(it: Boolean) {}

    private fun noopIntCallback(it: Int) {}
}

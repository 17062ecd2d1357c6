/*
 * Chooses the light or dark Material 3 scheme from a DarkModePreference, following the system
 * setting for SYSTEM. It exposes that choice through LocalIsDark to everything inside the theme.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import app.settings.DarkModePreference

/**
 * Material color schemes and the app's theme wrapper.
 */

private val LightColors: ColorScheme = lightColorScheme(
    primary = ThemeColors.Primary,
    onPrimary = ThemeColors.OnPrimary,
    primaryContainer = ThemeColors.PrimaryContainerLight,
    secondary = ThemeColors.Primary,
    onSecondary = ThemeColors.OnPrimary,
    background = ThemeColors.BackgroundLight,
    onBackground = ThemeColors.TextPrimaryLight,
    surface = ThemeColors.OnPrimary,
    onSurface = ThemeColors.TextPrimaryLight,
    outlineVariant = ThemeColors.BackgroundLight,
)

/**
 * The dark scheme also sets surfaceVariant, onSurfaceVariant and outline, which the light scheme
 * leaves at Material defaults. The light scheme reuses OnPrimary as its surface color.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = ThemeColors.Primary,
    onPrimary = ThemeColors.OnPrimary,
    primaryContainer = ThemeColors.PrimaryMuted,
    secondary = ThemeColors.Primary,
    onSecondary = ThemeColors.OnPrimary,
    background = ThemeColors.BackgroundDark,
    onBackground = ThemeColors.TextPrimaryDark,
    surface = ThemeColors.SurfaceDark,
    onSurface = ThemeColors.TextPrimaryDark,
    surfaceVariant = ThemeColors.SurfaceVariantDark,
    onSurfaceVariant = ThemeColors.TextSecondaryDark,
    outline = ThemeColors.TextSecondaryDark,
    outlineVariant = ThemeColors.OutlineVariantDark,
)

/**
 * Static CompositionLocal telling whether the dark color scheme is in use.
 */
val LocalIsDark = staticCompositionLocalOf { false }

@Composable
fun DelaypkpTheme(
    preference: DarkModePreference = DarkModePreference.SYSTEM,
    content: @Composable () -> Unit,
) {
    val useDark = when (preference) {
        DarkModePreference.DARK -> true
        DarkModePreference.LIGHT -> false
        // isSystemInDarkTheme reads the current configuration, so a system switch takes effect on
        // the next recomposition.
        DarkModePreference.SYSTEM -> isSystemInDarkTheme()
    }
    val colorScheme = if (useDark) DarkColors else LightColors

    // LocalIsDark gets the same flag that picked the scheme, so composables that read it agree
    // with the colors. Because the local is static, a change recomposes the whole content.
    CompositionLocalProvider(LocalIsDark provides useDark) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content
        )
    }
}

/*
 * Fixed ARGB constants, all fully opaque, shared by both colour schemes.
 */
package theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colours, read by the light and dark colour schemes in AppTheme.
 */
object ThemeColors {
    /** The app's orange, the colour of its rate banner. */
    val Primary = Color(0xFFE68817)
    val OnPrimary = Color(0xFFFFFFFF)
    val PrimaryContainerLight = Color(0xFFFFDDB5)
    /**
     * A darker shade of the Primary orange.
     */
    val PrimaryMuted = Color(0xFF8A5214)

    val BackgroundLight = Color(0xFFF2F2F2)
    val TextPrimaryLight = Color(0xFF1C1B1F)

    /**
     * The dark surfaces step lighter from background to outline variant: 0x12, 0x1E, 0x2A and 0x3A
     * per channel.
     */
    val BackgroundDark = Color(0xFF121212)
    val SurfaceDark = Color(0xFF1E1E1E)
    val SurfaceVariantDark = Color(0xFF2A2A2A)
    val OutlineVariantDark = Color(0xFF3A3A3A)
    val TextPrimaryDark = Color(0xFFECECEC)
    /** The same grey TravelListItem uses for dark line colours in dark mode. */
    val TextSecondaryDark = Color(0xFFB0B0B0)
}

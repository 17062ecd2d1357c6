package components

import android.graphics.Color
import resolver.DelayInfo
import resolver.DelayResolver

/**
 * Fallback when the active timetable source provides no resolver: every line gets grey in dark
 * mode and black otherwise; a missing line id is shown as "-".
 */
internal class FallbackColorResolver(private val isDark: Boolean) : DelayResolver {
    /**
     * #B0B0B0 is the same grey TravelListItem uses for dark line colours in dark mode.
     */
    override fun colorFor(lineId: String?): DelayInfo = DelayInfo(
        lineId ?: "-",
        Color.parseColor(if (isDark) "#B0B0B0" else "#000000")
    )
}

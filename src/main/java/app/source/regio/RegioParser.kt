/*
 * Maps a line label to a display text and an ARGB colour. The prefix checks run in a fixed order,
 * and the first match wins.
 */
package app.source.regio

import resolver.DelayInfo
import resolver.DelayResolver

/**
 * Colours of the German regional lines: regional trains, city trains, buses and trams.
 */
class RegioParser : DelayResolver {
    override fun colorFor(lineId: String?): DelayInfo {
        val text = lineId?.trim().orEmpty()
        val color = when {
            // This test comes first, so any label that begins with S is drawn green, whatever
            // follows the S.
            text == LINE_TYPE_CITY_TRAIN || text.startsWith("S") -> 0xFF2E7D32.toInt()
            text == LINE_TYPE_REGIONAL_TRAIN || text.startsWith("RE") || text.startsWith("RB") -> 0xFFC62828.toInt()
            text.startsWith("IC") || text.startsWith("EC") || text.startsWith("ICE") -> 0xFF616161.toInt()
            text.startsWith("Bus", ignoreCase = true) -> 0xFF6A1B9A.toInt()
            text.startsWith("Tram", ignoreCase = true) -> 0xFFD84315.toInt()
            else -> 0xFF000000.toInt()
        }
        // A null or blank label falls through to black and is shown as "-".
        return DelayInfo(text.ifEmpty { "-" }, color)
    }
}

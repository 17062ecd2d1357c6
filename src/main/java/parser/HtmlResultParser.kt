/*
 * Maps a brand label to a colour by prefix. The trimmed label is matched case-insensitively
 * against the start of each key, the first key in map order wins, and blank or null input shows
 * "-" in black.
 */
package parser

import resolver.DelayInfo
import resolver.DelayResolver

/**
 * Colours of the Polish train brands on the boards scraped from HTML pages. Unknown brands are
 * shown in black.
 */
class HtmlResultParser : DelayResolver {
    private val colors = linkedMapOf(
        "EIP" to 0xFF0D47A1.toInt(),
        "EIC" to 0xFF1565C0.toInt(),
        "IC" to 0xFFE65100.toInt(),
        "TLK" to 0xFF2E7D32.toInt(),
        "KM" to 0xFF388E3C.toInt(),
        "SKM" to 0xFFD32F2F.toInt(),
        "KD" to 0xFFC62828.toInt(),
        "KS" to 0xFF00838F.toInt(),
        "PR" to 0xFFF9A825.toInt(),
        "R" to 0xFF6A1B9A.toInt()
    )

    override fun colorFor(lineId: String?): DelayInfo {
        val text = lineId?.trim().orEmpty()
        // Example: " km 123 " trims to "km 123" and matches KM, and "RE 5" matches R.
        val color = colors.entries.firstOrNull { text.startsWith(it.key, ignoreCase = true) }?.value
            ?: 0xFF000000.toInt()
        return DelayInfo(text.ifEmpty { "-" }, color)
    }
}

/*
 * Pairs an optional span style with an optional PlatformParagraphStyle and gives the pair value
 * equality. Two instances with equal parts, or with both parts null, compare and hash alike.
 */
package text.platform

import androidx.compose.ui.text.SpanStyle

/**
 * Platform text styling: an optional span style and an optional paragraph style.
 */
class PlatformTextStyle internal constructor(
    val spanStyle: SpanStyle?,
    val paragraphStyle: PlatformParagraphStyle?
) {
    /**
     * Public entry point that sets only the paragraph side: spanStyle stays null and emoji
     * matching takes its default.
     */
    constructor(
        includeFontPadding: Boolean
    ) : this(null, PlatformParagraphStyle(includeFontPadding = includeFontPadding))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlatformTextStyle) return false

        if (paragraphStyle != other.paragraphStyle) return false
        if (spanStyle != other.spanStyle) return false

        return true
    }

    /**
     * A null part contributes 0, matching equals, which treats two nulls as equal.
     */
    override fun hashCode(): Int {
        var result = spanStyle?.hashCode() ?: 0
        result = 31 * result + (paragraphStyle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlatformTextStyle(spanStyle=$spanStyle, paragraphSyle=$paragraphStyle)"
    }
}

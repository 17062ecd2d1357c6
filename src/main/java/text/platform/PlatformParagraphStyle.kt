/*
 * Holds two paragraph settings, a font-padding flag and an emoji support match, as an immutable
 * value. Its equals, hashCode and toString cover both fields. Three constructors fill the
 * settings, and merge lets a non-null style replace this one wholesale.
 */
package text.platform

import androidx.compose.ui.text.EmojiSupportMatch

/**
 * Platform paragraph styling: font padding and emoji support matching.
 */
class PlatformParagraphStyle {
    val includeFontPadding: Boolean
    val emojiSupportMatch: EmojiSupportMatch

    /**
     * Only the padding flag is chosen here; emoji matching falls back to
     * EmojiSupportMatch.Default.
     */
    constructor(includeFontPadding: Boolean) {
        this.includeFontPadding = includeFontPadding
        this.emojiSupportMatch = EmojiSupportMatch.Default
    }

    constructor(emojiSupportMatch: EmojiSupportMatch, includeFontPadding: Boolean) {
        this.includeFontPadding = includeFontPadding
        this.emojiSupportMatch = emojiSupportMatch
    }

    /**
     * No-argument form, used for Default: padding off and default emoji matching.
     */
    constructor() : this(EmojiSupportMatch.Default, false)

    /**
     * Returns [other] if it is non-null, otherwise this style.
     */
    fun merge(other: PlatformParagraphStyle?): PlatformParagraphStyle {
        // No field-by-field merge happens: a non-null other wins completely, so a receiver with
        // padding on merged with a style whose padding is off yields padding off.
        if (other == null) return this
        return other
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlatformParagraphStyle) return false

        if (includeFontPadding != other.includeFontPadding) return false
        if (emojiSupportMatch != other.emojiSupportMatch)
            return false

        return true
    }

    /**
     * Combines both fields with the 31-multiplier pattern, so styles equal under equals share a
     * hash.
     */
    override fun hashCode(): Int {
        var result = includeFontPadding.hashCode()
        result = 31 * result + emojiSupportMatch.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlatformParagraphStyle(" +
            "includeFontPadding=$includeFontPadding, " +
            "emojiSupportMatch=$emojiSupportMatch)"
    }

    companion object {
        /**
         * Default style: no font padding and the default emoji support match.
         */
        val Default = PlatformParagraphStyle()
    }
}

/*
 * Blending helpers for text style animation. Lengths of one unit blend linearly, everything else
 * snaps at fraction 0.5, and an unspecified alignment is resolved before use.
 */
package text.platform

import style.TextAlignValue
import unit.TextAlignResolver
import unit.TextUnit

/**
 * Values that cannot be blended switch from [a] to [b] halfway.
 */
internal fun <T> lerpDiscrete(a: T, b: T, fraction: Float): T = if (fraction < 0.5f) a else b

/**
 * Two lengths of the same unit are blended; an unspecified length or two different units switch
 * halfway.
 */
internal fun lerpTextUnit(a: TextUnit, b: TextUnit, fraction: Float): TextUnit {
    // b.rawType needs no zero check: a specified a and an unspecified b have different types and
    // snap. Example: 0 sp to 10 sp at 0.25 gives 2.5 sp.
    if (a.rawType == 0L || a.rawType != b.rawType) return lerpDiscrete(a, b, fraction)
    // The fraction is not clamped, so 1.5 from 0 sp to 10 sp gives 15 sp.
    return TextUnit.pack(a.rawType, a.value + (b.value - a.value) * fraction)
}

/**
 * Both fields switch halfway; equal styles give [start] itself.
 */
internal fun lerpPlatformStyle(
    start: PlatformParagraphStyle,
    stop: PlatformParagraphStyle,
    fraction: Float
): PlatformParagraphStyle {
    // Returning start itself means an unchanged style allocates nothing.
    if (start == stop) return start
    return PlatformParagraphStyle(
        lerpDiscrete(start.emojiSupportMatch, stop.emojiSupportMatch, fraction),
        lerpDiscrete(start.includeFontPadding, stop.includeFontPadding, fraction)
    )
}

/**
 * A specified alignment is kept; an unspecified one becomes the resolver's default.
 */
internal fun resolveTextAlign(resolver: TextAlignResolver, textAlign: TextAlignValue): TextAlignValue =
    if (textAlign == TextAlignValue.Unspecified) resolver.defaultTextAlign() else textAlign

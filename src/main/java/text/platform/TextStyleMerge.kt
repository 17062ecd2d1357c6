/*
 * Combines, interpolates and completes TextStyle values field by field. mergeStyle overlays given
 * values on a style, treating unspecified markers and nulls as keep-current, and hands the
 * platform paragraph style to mergeParagraphStyle. lerp blends two styles, using
 * lerpParagraphStyle for the platform part and default indents for missing ones. withFontResolver
 * replaces unspecified markers with concrete defaults and resolves the alignment through the given
 * resolver.
 */
package text.platform

import style.LineBreakValue
import androidx.compose.ui.text.style.LineHeightStyle
import style.TextAlignValue
import style.TextDecorationValue
import style.TextDirectionValue
import style.TextIndentStyle
import style.TextMotion
import style.TextStyleInterpolator
import unit.TextAlignResolver
import unit.TextUnit

/**
 * Substituted for any letter spacing whose raw type is 0: zero sp, so a style leaves
 * withFontResolver with a concrete spacing.
 */
private val unsetLetterSpacing = TextUnit.pack(TextUnit.TYPE_SP, 0f)

/**
 * Each argument overrides the receiver only when it is set: not Unspecified, not null, or for
 * letter spacing a raw type other than 0. Example: a receiver spacing of 2 sp with an argument of
 * raw type 0 keeps 2 sp; an argument of 4 sp gives 4 sp.
 */
internal fun TextStyle.mergeStyle(
    textDecoration: TextDecorationValue,
    textAlign: TextAlignValue,
    letterSpacing: TextUnit,
    textIndent: TextIndentStyle?,
    platformStyle: PlatformParagraphStyle?,
    lineHeightStyle: LineHeightStyle?,
    lineBreak: LineBreakValue,
    textDirection: TextDirectionValue,
    textMotion: TextMotion?
): TextStyle {
    // Nothing to override: every argument is unset or equal to the current value.
    // A raw type of 0 marks an unspecified letter spacing.
    if ((textDecoration == TextDecorationValue.Unspecified ||
                textDecoration == this.textDecoration) &&
        (letterSpacing.rawType == 0L ||
                letterSpacing == this.letterSpacing) &&
        (textIndent == null || textIndent == this.textIndent) &&
        (textAlign == TextAlignValue.Unspecified ||
                textAlign == this.textAlign) &&
        (platformStyle == null || platformStyle == this.platformStyle) &&
        (lineHeightStyle == null || lineHeightStyle == this.lineHeightStyle) &&
        (lineBreak == LineBreakValue.Unspecified ||
                lineBreak == this.lineBreak) &&
        (textDirection == TextDirectionValue.Unspecified ||
                textDirection == this.textDirection) &&
        (textMotion == null || textMotion == this.textMotion)
    ) {
        // Returning the receiver itself skips building a new TextStyle when no field would change.
        return this
    }

    val mergedLetterSpacing =
        if (letterSpacing.rawType != 0L) letterSpacing else this.letterSpacing
    val mergedTextIndent = if (textIndent != null) textIndent else this.textIndent
    val mergedTextDecoration =
        if (textDecoration == TextDecorationValue.Unspecified)
            this.textDecoration else textDecoration
    val mergedTextAlign =
        if (textAlign != TextAlignValue.Unspecified) textAlign
        else this.textAlign
    // Whenever platformStyle is non-null it ends up as the result, since
    // PlatformParagraphStyle.merge returns its argument; otherwise the receiver's style is kept.
    val mergedParagraphStyle = mergeParagraphStyle(platformStyle)
    val mergedLineHeightStyle = if (lineHeightStyle != null) lineHeightStyle else this.lineHeightStyle
    val mergedLineBreak =
        if (lineBreak != LineBreakValue.Unspecified) lineBreak
        else this.lineBreak
    val mergedTextDirection =
        if (textDirection != TextDirectionValue.Unspecified) textDirection
        else this.textDirection
    val mergedTextMotion = if (textMotion != null) textMotion else this.textMotion
    // Arguments are positional, so their order must match the TextStyle constructor's parameter
    // order.
    return TextStyle(
        mergedTextDecoration,
        mergedTextAlign,
        mergedLetterSpacing,
        mergedTextIndent,
        mergedParagraphStyle,
        mergedLineHeightStyle,
        mergedLineBreak,
        mergedTextDirection,
        mergedTextMotion
    )
}

/**
 * Linearly interpolate between two [TextStyle]s.
 */
internal fun lerp(a: TextStyle, b: TextStyle, t: Float): TextStyle {
    // Every field other than letter spacing, indent and the platform style goes through
    // lerpDiscrete. A null indent on either side becomes TextIndentStyle.Default first, so the
    // interpolator never receives null even when both inputs had none.
    return TextStyle(
        textDecoration =
            lerpDiscrete(a.textDecoration, b.textDecoration, t),
        textAlign = lerpDiscrete(a.textAlign, b.textAlign, t),
        letterSpacing =
            lerpTextUnit(a.letterSpacing, b.letterSpacing, t),
        textIndent = TextStyleInterpolator.lerp(
            start = a.textIndent ?: TextIndentStyle.Default,
            stop = b.textIndent ?: TextIndentStyle.Default,
            fraction = t
        ),
        platformStyle = lerpParagraphStyle(a.platformStyle, b.platformStyle, t),
        lineHeightStyle = lerpDiscrete(a.lineHeightStyle, b.lineHeightStyle, t),
        lineBreak = lerpDiscrete(a.lineBreak, b.lineBreak, t),
        textDirection = lerpDiscrete(a.textDirection, b.textDirection, t),
        textMotion = lerpDiscrete(a.textMotion, b.textMotion, t),
    )
}

/**
 * Interpolates between two [PlatformParagraphStyle]s. Returns null if both
 * parameters are null; otherwise a missing one is replaced by
 * [PlatformParagraphStyle.Default] before interpolating.
 */
internal fun lerpParagraphStyle(
    start: PlatformParagraphStyle?,
    stop: PlatformParagraphStyle?,
    fraction: Float
): PlatformParagraphStyle? {
    // Null only when both sides are null; a style present on one side alone is interpolated
    // against Default rather than dropped.
    if (start == null && stop == null) return null
    return lerpPlatformStyle(
        start ?: PlatformParagraphStyle.Default,
        stop ?: PlatformParagraphStyle.Default,
        fraction
    )
}

/**
 * Returns a merged [PlatformParagraphStyle], where [other] will override values of the receiver.
 * Returns null if both styles are null, [other] if receiver is null, and the receiver if the
 * [other] is null. Otherwise, the receiver's style merged with [other].
 */
internal fun TextStyle.mergeParagraphStyle(
    other: PlatformParagraphStyle?
): PlatformParagraphStyle? {
    // The receiver's own style wins only when other is null; with both present the result is
    // other, because merge returns its non-null argument.
    if (platformStyle == null) return other
    if (other == null) return platformStyle
    return platformStyle.merge(other)
}

/**
 * Produces a fully specified copy in which each unspecified marker or null becomes a default,
 * while platformStyle and lineHeightStyle pass through unchanged and may stay null. The resolver
 * is consulted only for textAlign, via resolveTextAlign. Example: a letter spacing of raw type 0
 * comes out as 0 sp.
 */
internal fun TextStyle.withFontResolver(fontResolver: TextAlignResolver): TextStyle {
    return TextStyle(
        textDecoration = if (textDecoration == TextDecorationValue.Unspecified) {
            TextDecorationValue.Default
        } else {
            textDecoration
        },
        textAlign = resolveTextAlign(fontResolver, textAlign),
        letterSpacing =
            if (letterSpacing.rawType == 0L) unsetLetterSpacing
            else letterSpacing,
        textIndent = textIndent ?: TextIndentStyle.Default,
        platformStyle = platformStyle,
        lineHeightStyle = lineHeightStyle,
        lineBreak = if (lineBreak == LineBreakValue.Unspecified) {
            LineBreakValue.Simple // Default lineBreak
        } else {
            lineBreak
        },
        textDirection = if (textDirection == TextDirectionValue.Unspecified) {
            TextDirectionValue.Content // Default value
        } else {
            textDirection
        },
        textMotion = textMotion ?: TextMotion.Default
    )
}

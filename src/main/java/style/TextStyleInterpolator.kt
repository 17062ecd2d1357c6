/*
 * Blends indents for animation. Each line blends linearly when both sides share a unit and
 * otherwise snaps at fraction 0.5.
 */
package style

import text.platform.lerpTextUnit

object TextStyleInterpolator {
    /**
     * Interpolates each line's indent on its own.
     */
    fun lerp(start: TextIndentStyle, stop: TextIndentStyle, fraction: Float): TextIndentStyle =
        TextIndentStyle(
            lerpTextUnit(start.firstLine, stop.firstLine, fraction),
            lerpTextUnit(start.restLine, stop.restLine, fraction)
        )
}

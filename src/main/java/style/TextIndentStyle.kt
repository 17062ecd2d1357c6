/*
 * Holds two packed TextUnit lengths, which TextStyleInterpolator blends separately. Default uses
 * sp, so it blends smoothly with other sp indents.
 */
package style

import unit.TextUnit

/**
 * The indent of a paragraph's first line and of its other lines.
 */
data class TextIndentStyle(val firstLine: TextUnit, val restLine: TextUnit) {
    companion object {
        /**
         * No indent: 0 sp on every line.
         */
        val Default = TextIndentStyle(
            TextUnit.pack(TextUnit.TYPE_SP, 0f),
            TextUnit.pack(TextUnit.TYPE_SP, 0f)
        )
    }
}

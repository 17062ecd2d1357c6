/*
 * Unspecified is Int.MIN_VALUE, which resolveTextAlign swaps for a resolver's default.
 */
package style

/**
 * How text lines are aligned in their paragraph.
 */
@JvmInline
value class TextAlignValue(val value: Int) {
    companion object {
        val Unspecified = TextAlignValue(Int.MIN_VALUE)
    }
}

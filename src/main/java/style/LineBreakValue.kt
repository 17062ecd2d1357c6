/*
 * Inline wrapper over an Int mask, so a value is passed without an object where Kotlin can inline
 * it.
 */
package style

/**
 * How text is broken into lines; [Simple] breaks at the last word that fits.
 */
@JvmInline
value class LineBreakValue(val mask: Int) {
    companion object {
        val Unspecified = LineBreakValue(0)
        val Simple = LineBreakValue(1)
    }
}

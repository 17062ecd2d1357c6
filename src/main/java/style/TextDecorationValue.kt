/*
 * Unspecified (-1) stays distinct from Default (0), so "not set" and "no lines" differ.
 */
package style

/**
 * The lines drawn on text, as a mask; [Default] draws none.
 */
@JvmInline
value class TextDecorationValue(val mask: Int) {
    companion object {
        val Unspecified = TextDecorationValue(-1)
        val Default = TextDecorationValue(0)
    }
}

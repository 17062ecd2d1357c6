/*
 * Wraps a direction code. Unspecified is Int.MIN_VALUE, apart from Content's 3.
 */
package style

/**
 * The direction text runs in; [Content] takes it from the text itself.
 */
@JvmInline
value class TextDirectionValue(val value: Int) {
    companion object {
        val Unspecified = TextDirectionValue(Int.MIN_VALUE)
        val Content = TextDirectionValue(3)
    }
}

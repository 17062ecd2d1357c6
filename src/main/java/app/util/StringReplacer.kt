/*
 * Delegates to Kotlin's String.replace, which matches literally and case-sensitively.
 */
package app.util

/**
 * Replaces every occurrence of one text with another.
 */
object StringReplacer {
    fun replace(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)
}

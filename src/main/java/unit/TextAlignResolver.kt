/*
 * A single-method interface, so a lambda can supply the default alignment.
 */
package unit

import style.TextAlignValue

/**
 * Gives the alignment that a text with an unspecified alignment gets.
 */
fun interface TextAlignResolver {
    fun defaultTextAlign(): TextAlignValue
}

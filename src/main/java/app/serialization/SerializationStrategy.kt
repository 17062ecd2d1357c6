/*
 * Because T is declared `in`, a strategy for a supertype can serve its subtypes.
 */
package app.serialization

import encoding.Encoder

/**
 * Writes a value of type T through an [Encoder].
 */
interface SerializationStrategy<in T> {
    fun serialize(encoder: Encoder, value: T)
}

/*
 * Two abstract hooks: a long in a half-open range, and a java.util.Random instance.
 */
package rng

import java.util.Random

/**
 * Random numbers from the platform's generator.
 */
abstract class BaseRandom {
    /**
     * A number from [from] (inclusive) to [until] (exclusive).
     */
    abstract fun randomLong(from: Long, until: Long): Long

    abstract fun platformRandom(): Random
}

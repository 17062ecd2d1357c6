/*
 * Backs BaseRandom with the calling thread's ThreadLocalRandom, both for bounded longs and as the
 * platform Random.
 */
package app.random

import rng.BaseRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class RandomProvider : BaseRandom() {
    override fun randomLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    override fun platformRandom(): Random {
        return ThreadLocalRandom.current()
    }
}

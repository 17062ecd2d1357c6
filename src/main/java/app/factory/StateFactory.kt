/*
 * Declares an abstract factory that turns a key and a value into a serialization strategy.
 */
package app.factory

import app.keys.Key
import app.serialization.SerializationStrategy

abstract class StateFactory {
    abstract fun create(key: Key, value: Any): SerializationStrategy<*>
}

/*
 * Declares one abstract step that maps a value to an Object, given a Kotlin Continuation.
 */
package app.functional;

import kotlin.coroutines.Continuation;

public abstract class Transformer {

    public abstract java.lang.Object apply(java.lang.Object value, Continuation continuation);
}

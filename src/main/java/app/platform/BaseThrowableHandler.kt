/*
 * Looks up addSuppressed by reflection on every call, taking the first public one-argument method
 * of that name, and invokes it with cause as the receiver. When no such method is found, the call
 * does nothing.
 */
package app.platform

/**
 * Records one exception as suppressed by another where the platform has
 * Throwable.addSuppressed (Java 7); elsewhere nothing is recorded.
 */
open class BaseThrowableHandler {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val addSuppressed = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.size == 1
        }
        addSuppressed?.invoke(cause, exception)
    }
}

/*
 * Wraps an Int callback and a fixed index into a no-argument function.
 */
package app.presentation.main

class IndexedLongCallbackInvoker(
    private val callback: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke(): Unit = callback(index)
}

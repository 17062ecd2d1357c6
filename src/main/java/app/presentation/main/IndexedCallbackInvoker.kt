package app.presentation.main

/**
 * Invokes [callback] with a fixed [index].
 */
class IndexedCallbackInvoker(
    private val callback: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    /**
     * Index is fixed at construction; later list changes never update it.
     */
    override fun invoke() = callback(index)
}

package app.presentation.main

/**
 * Click handler that passes a fixed list item [index] to [callback].
 */
class IndexedItemClickHandler(
    private val callback: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    /**
     * Index is fixed at construction; later list changes never update it.
     */
    override fun invoke() = callback(index)
}

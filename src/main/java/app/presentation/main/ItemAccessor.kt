package app.presentation.main

/**
 * Content type of the item at an index: reads the item and reports no content type.
 */
class ItemAccessor(val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException for an out-of-range index; the value read is discarded.
        items[index]
        return null
    }
}

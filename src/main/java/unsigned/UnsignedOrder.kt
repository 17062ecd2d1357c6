/*
 * An identity key: the ordering comes entirely from the unsigned comparison.
 */
package unsigned

object UnsignedOrder {
    /**
     * The key is the value's own bits, to be compared as an unsigned number with
     * java.lang.Long.compareUnsigned.
     */
    fun sortKey(value: Long): Long = value
}

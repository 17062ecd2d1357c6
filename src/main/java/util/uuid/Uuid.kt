/*
 * Stores a 128-bit identifier as two longs and orders, compares, hashes and formats it. Ordering
 * compares the high half first, mapping each half through UnsignedOrder.sortKey before an unsigned
 * comparison. toCanonicalString builds the 36-character text form through writeLongBytes.
 */
package util.uuid

import strings.toAsciiString
import unsigned.UnsignedOrder
import java.io.Serializable

class Uuid(
    private val mostSignificantBits: Long,
    private val leastSignificantBits: Long
) : Comparable<Uuid>, Serializable {

    override fun compareTo(other: Uuid): Int {
        return compareUuid(other)
    }

    /**
     * The low half decides only when the high halves are equal.
     */
    fun compareUuid(other: Uuid): Int {
        if (mostSignificantBits != other.mostSignificantBits) {
            val left = UnsignedOrder.sortKey(mostSignificantBits)
            val right = UnsignedOrder.sortKey(other.mostSignificantBits)
            return java.lang.Long.compareUnsigned(left, right)
        }
        val left = UnsignedOrder.sortKey(leastSignificantBits)
        val right = UnsignedOrder.sortKey(other.leastSignificantBits)
        return java.lang.Long.compareUnsigned(left, right)
    }

    /**
     * Byte ranges count from the most significant byte, and each byte takes two characters. High
     * bytes 0 to 3 fill positions 0 to 7, bytes 4 to 5 fill 9 to 12, and bytes 6 to 7 fill 14 to
     * 17. Low bytes 0 to 1 fill 19 to 22 and bytes 2 to 7 fill 24 to 35, leaving hyphens at 8, 13,
     * 18 and 23.
     */
    fun toCanonicalString(): String {
        val out = ByteArray(36)
        writeLongBytes(mostSignificantBits, out, 0, 0, 4)
        out[8] = '-'.code.toByte()
        writeLongBytes(mostSignificantBits, out, 9, 4, 6)
        out[13] = '-'.code.toByte()
        writeLongBytes(mostSignificantBits, out, 14, 6, 8)
        out[18] = '-'.code.toByte()
        writeLongBytes(leastSignificantBits, out, 19, 0, 2)
        out[23] = '-'.code.toByte()
        writeLongBytes(leastSignificantBits, out, 24, 2, 8)
        return out.toAsciiString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Uuid) return false
        return mostSignificantBits == other.mostSignificantBits &&
            leastSignificantBits == other.leastSignificantBits
    }

    /**
     * XOR folds both halves into one long, then Long.hashCode folds that to an int; equal values
     * hash alike, since equals compares both halves.
     */
    override fun hashCode(): Int {
        return (mostSignificantBits xor leastSignificantBits).hashCode()
    }

    override fun toString(): String = toCanonicalString()

    companion object {
        // Both halves zero.
        val NIL: Uuid = Uuid(0L, 0L)
    }
}

/*
 * Built once. Byte 0xA7 maps to ('a' shl 8) or '7', so one lookup yields both hex characters.
 */
package strings

/**
 * Lower-case hex digits of every byte value, packed two to an Int: the high digit in bits 8-15,
 * the low digit in bits 0-7.
 */
object UuidTable {
    private const val HEX_DIGITS = "0123456789abcdef"

    private val TABLE = IntArray(256) {
        (HEX_DIGITS[it shr 4].code shl 8) or HEX_DIGITS[it and 0xF].code
    }

    fun table(): IntArray = TABLE
}

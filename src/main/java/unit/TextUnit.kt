/*
 * Packs a unit type and a Float into one Long, so a length needs no object of its own.
 */
package unit

/**
 * A text length: the unit type sits in bits 32-39 of [packedValue] and the bits of the Float
 * value in bits 0-31. Type 0 is unspecified and [TYPE_SP] is sp.
 */
@JvmInline
value class TextUnit(val packedValue: Long) {
    /**
     * The unit type left in place, so 0 means unspecified.
     */
    val rawType: Long get() = packedValue and 0xFF00000000L

    val value: Float get() = Float.fromBits(packedValue.toInt())

    companion object {
        const val TYPE_SP = 0x100000000L

        /**
         * Type 0 with a NaN value.
         */
        val Unspecified = pack(0L, Float.NaN)

        // rawType must already sit in bits 32-39, as TYPE_SP does. Value bits are masked to 32 so
        // a negative Float's sign does not spill into the type bits; pack(TYPE_SP, 2f) gives
        // 0x140000000.
        fun pack(rawType: Long, value: Float): TextUnit =
            TextUnit(rawType or (value.toRawBits().toLong() and 0xFFFFFFFFL))
    }
}

/*
 * Writes a slice of a long's bytes into dst, two characters per byte, taking each byte's pair from
 * UuidTable.
 */
package util.uuid

import strings.UuidTable

fun encodeLongBytes(
    value: Long,
    dst: ByteArray,
    offset: Int,
    startByte: Int,
    byteCount: Int
) {
    var i = offset
    // shift counts bytes from the low end, so startByte 0 is the top byte. byteCount acts as an
    // exclusive end index: startByte 4 with byteCount 6 writes bytes 4 and 5, four characters.
    var shift = 7 - startByte
    val stop = 8 - byteCount
    // Nothing to write when the byte range is empty
    if (stop <= shift) {
        while (true) {
            val idx = ((value ushr (shift shl 3)) and 0xFFL).toInt()
            val enc = UuidTable.table()[idx]
            // The table entry's high byte is written first, then its low byte.
            dst[i++] = (enc ushr 8).toByte()
            dst[i++] = enc.toByte()
            if (shift == stop) {
                return
            }
            shift--
        }
    }
}

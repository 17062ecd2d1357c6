/*
 * Passes every argument unchanged to encodeLongBytes; Uuid calls it once per hyphen-separated
 * group.
 */
package util.uuid

fun writeLongBytes(
    value: Long,
    dst: ByteArray,
    offset: Int,
    startByte: Int,
    byteCount: Int
) {
    encodeLongBytes(value, dst, offset, startByte, byteCount)
}

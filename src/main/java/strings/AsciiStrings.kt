package strings

/**
 * Reads the bytes as ASCII characters, one character per byte.
 */
fun ByteArray.toAsciiString(): String = String(this, Charsets.US_ASCII)

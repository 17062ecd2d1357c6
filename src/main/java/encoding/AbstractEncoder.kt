/*
 * Routes every primitive and enum write into a single encodeValue, which subclasses implement to
 * produce output. Each element write first asks shouldEncodeElementDefault; false drops that
 * element entirely. beginStructure returns this same encoder and endStructure does nothing, so
 * nested objects come out as one flat sequence of values with no markers.
 */
package encoding

import app.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

abstract class AbstractEncoder : Encoder, CompositeEncoder {

    // open APIs

    abstract fun encodeValue(value: Any)

    /**
     * Consulted before every element write with the element's descriptor and index. Returning true
     * writes the value; false skips it, including any nested serializable value.
     */
    abstract fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean

    // implementations of CompositeEncoder

    final override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeBoolean(value)
    }

    final override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeByte(value)
    }

    final override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeShort(value)
    }

    final override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeChar(value)
    }

    final override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeInt(value)
    }

    final override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeLong(value)
    }

    final override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeFloat(value)
    }

    final override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeDouble(value)
    }

    final override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        if (shouldEncodeElementDefault(descriptor, index)) encodeString(value)
    }

    override fun <T: Any?> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    ) {
        // A nested value goes back through its serializer, which calls back into this encoder's
        // methods.
        if (shouldEncodeElementDefault(descriptor, index)) encodeSerializableValue(serializer, value)
    }

    // implementations of Encoder

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder = this
    override fun endStructure(descriptor: SerialDescriptor) {}

    override fun encodeBoolean(value: Boolean) = encodeValue(value)
    override fun encodeByte(value: Byte) = encodeValue(value)
    override fun encodeShort(value: Short) = encodeValue(value)
    override fun encodeChar(value: Char) = encodeValue(value)
    override fun encodeInt(value: Int) = encodeValue(value)
    override fun encodeLong(value: Long) = encodeValue(value)
    override fun encodeFloat(value: Float) = encodeValue(value)
    override fun encodeDouble(value: Double) = encodeValue(value)
    override fun encodeString(value: String) = encodeValue(value)
    /**
     * An enum is written as its Int index in the descriptor; for example, the third constant is
     * written as 2.
     */
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = encodeValue(index)
}

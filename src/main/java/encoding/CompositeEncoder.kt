/*
 * Writes one structured value element by element. Each call names the descriptor and the element's
 * index in it, and endStructure closes the structure after its last element.
 */
package encoding

import app.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Writes the elements of one structure, each by its index in [descriptor], and ends it with
 * [endStructure].
 */
interface CompositeEncoder {

    fun endStructure(descriptor: SerialDescriptor)

    fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)
    fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte)
    fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short)
    fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char)
    fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int)
    fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)
    fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)
    fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)
    fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)

    /**
     * Used for any element that is not a primitive: the given serializer writes value, and T may
     * be a nullable type.
     */
    fun <T: Any?> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    )
}

/*
 * This is the write-side contract that serializers drive. A serializer starts at
 * encodeSerializableValue, opens composites with beginStructure or beginCollection, and writes
 * primitives and enums through the encode methods.
 */
package encoding

import app.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

interface Encoder {
    val serializersModule: SerializersModule

    /**
     * By default this hands this encoder to the serializer, which then calls back into the methods
     * below.
     */
    fun <T: Any?> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        serializer.serialize(this, value)
    }

    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    /**
     * The default ignores collectionSize and treats a collection like any other structure.
     */
    fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder = beginStructure(descriptor)

    fun encodeBoolean(value: Boolean)

    fun encodeByte(value: Byte)
    fun encodeShort(value: Short)
    fun encodeChar(value: Char)
    fun encodeInt(value: Int)
    fun encodeLong(value: Long)
    fun encodeFloat(value: Float)
    fun encodeDouble(value: Double)
    fun encodeString(value: String)

    fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)
}

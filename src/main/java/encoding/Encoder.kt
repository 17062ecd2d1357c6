package encoding

import fd.i_2
import app.route.f_2
import app.factory.b_2

interface Encoder {
    val serializersModule: b_2

    /**
     * Hands control to the serializer, which calls back into this encoder's encodeXxx and
     * beginStructure methods.
     */
    fun <T: Any?> encodeSerializableValue(serializer: i_2<T>, value: T) {
        serializer.c(this, value)
    }

    fun beginStructure(descriptor: f_2): CompositeEncoder

    /**
     * collectionSize is ignored by default. Override this to use the size up front.
     */
    fun beginCollection(descriptor: f_2, collectionSize: Int): CompositeEncoder = beginStructure(descriptor)

    fun encodeBoolean(value: Boolean)

    fun encodeByte(value: Byte)
    fun encodeShort(value: Short)
    fun encodeChar(value: Char)
    fun encodeInt(value: Int)
    fun encodeLong(value: Long)
    fun encodeFloat(value: Float)
    fun encodeDouble(value: Double)
    fun encodeString(value: String)

    fun encodeEnum(enumDescriptor: f_2, index: Int)
}

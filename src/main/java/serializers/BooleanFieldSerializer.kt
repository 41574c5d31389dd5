/*
 * Decodes a Boolean field by looking at the raw JSON element when the decoder is a JSON decoder.
 * With any other decoder it falls back to a plain boolean read.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

/** A flag that comes as true/false or as 1/0; it is written as true/false. */
object BooleanFieldSerializer : KSerializer<Boolean> {
    override val descriptor = PrimitiveSerialDescriptor("serializers.BooleanField", PrimitiveKind.BOOLEAN)

    override fun serialize(encoder: Encoder, value: Boolean) = encoder.encodeBoolean(value)

    override fun deserialize(decoder: Decoder): Boolean {
        // With a non-JSON decoder the safe cast gives null, so the value is read as an ordinary
        // boolean.
        val value = (decoder as? JsonDecoder)?.decodeJsonElement()?.jsonPrimitive ?: return decoder.decodeBoolean()
        // booleanOrNull takes true/false. Otherwise the content is read as an int, and any
        // non-zero value counts as true: 1 or 2 give true, 0 gives false.
        return value.booleanOrNull ?: (value.int != 0)
    }
}

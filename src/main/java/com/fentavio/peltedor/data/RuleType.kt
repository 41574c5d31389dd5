/*
 * Defines the kinds of rule read from serialized data, with SELECT as the only kind. A custom
 * serializer writes each kind as its lowercase value string.
 */
package com.fentavio.peltedor.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = RuleType.Companion.RuleTypeSerializer::class)
internal enum class RuleType(val value: String) {
    SELECT("select");

    companion object {
        object RuleTypeSerializer : KSerializer<RuleType> {
            override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
                serialName = "RuleType",
                kind = PrimitiveKind.STRING
            )

            override fun serialize(encoder: Encoder, value: RuleType) {
                encoder.encodeString(value.value)
            }

            override fun deserialize(decoder: Decoder): RuleType {
                // Every input string, whether known or not, decodes to SELECT, so an unknown rule
                // type is read as select and never raises an error. A new constant needs its own
                // branch here before it can be decoded.
                return when (decoder.decodeString()) {
                    "select" -> SELECT
                    else -> SELECT
                }
            }
        }
    }
}

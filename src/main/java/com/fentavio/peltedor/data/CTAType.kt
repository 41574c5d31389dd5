/*
 * Converts CTAType to and from its lowercase string value for kotlinx.serialization, with the
 * companion object acting as the serializer.
 */
package com.fentavio.peltedor.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(CTAType.Serializer::class)
internal enum class CTAType(internal val value: String) {
    CTA("cta"),

    Sheet("sheet");

    companion object Serializer : KSerializer<CTAType> {
        /**
         * A primitive string descriptor makes formats write a bare string rather than an object.
         */
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("CTAType", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: CTAType) {
            // Writes the value, not the constant name, so Sheet is written as "sheet".
            encoder.encodeString(value.value)
        }

        // Anything other than "cta" is read as Sheet
        override fun deserialize(decoder: Decoder): CTAType {
            // The match is case-sensitive, so "CTA" or "Cta" also decode as Sheet.
            return when (decoder.decodeString()) {
                "cta" -> CTA
                else -> Sheet
            }
        }
    }
}

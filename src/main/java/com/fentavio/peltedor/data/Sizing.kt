/*
 * Maps the two sizing modes, fit and fill, to and from lowercase strings. The annotation attaches
 * SizingSerializer to the enum, so this custom string serializer handles every Sizing.
 */
package com.fentavio.peltedor.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Sizing.Companion.SizingSerializer::class)
internal enum class Sizing(val value: String) {
    Fit("fit"),
    Fill("fill");

    companion object {
        /**
         * Like the Position serializer, this one is typed on the nullable enum, so an unrecognised
         * value becomes null.
         */
        object SizingSerializer : KSerializer<Sizing?> {
            override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
                serialName = "Sizing",
                kind = PrimitiveKind.STRING
            )

            override fun serialize(encoder: Encoder, value: Sizing?) {
                value?.let { encoder.encodeString(it.value) }
            }

            override fun deserialize(decoder: Decoder): Sizing? {
                // Matching is exact: "fill" gives Fill, while "FILL" or "stretch" decodes to null
                // instead of throwing. Each literal must match the value of its constant.
                return when (decoder.decodeString()) {
                    "fit" -> Fit
                    "fill" -> Fill
                    else -> null
                }
            }
        }
    }
}

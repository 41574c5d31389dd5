/*
 * Maps the nine layout anchors to and from their snake_case strings for kotlinx.serialization. The
 * annotation on the enum sends every Position through PositionSerializer. When writing, the
 * serializer encodes the constant's value field as a primitive string. When reading, it matches
 * the string back to a constant. Unrecognised strings decode to null instead of failing, so
 * callers must handle a missing position.
 */
package com.fentavio.peltedor.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Position.Companion.PositionSerializer::class)
internal enum class Position(val value: String) {
    TopLeft("top_left"),
    TopCenter("top_center"),
    TopRight("top_right"),
    Left("left"),
    Center("center"),
    Right("right"),
    BottomLeft("bottom_left"),
    BottomCenter("bottom_center"),
    BottomRight("bottom_right");

    companion object {
        /**
         * The serializer is typed on Position? so that decoding can return null for text it does
         * not know.
         */
        object PositionSerializer : KSerializer<Position?> {
            override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
                serialName = "Position",
                kind = PrimitiveKind.STRING
            )

            override fun serialize(encoder: Encoder, value: Position?) {
                value?.let { encoder.encodeString(it.value) }
            }

            override fun deserialize(decoder: Decoder): Position? {
                // Matching is exact and case-sensitive: "top_left" gives TopLeft, while "Top_Left"
                // or "middle" gives null. Each branch literal repeats a constant's value, so both
                // must change together.
                return when (decoder.decodeString()) {
                    "top_left" -> TopLeft
                    "top_center" -> TopCenter
                    "top_right" -> TopRight
                    "left" -> Left
                    "center" -> Center
                    "right" -> Right
                    "bottom_left" -> BottomLeft
                    "bottom_center" -> BottomCenter
                    "bottom_right" -> BottomRight
                    else -> null
                }
            }
        }
    }
}

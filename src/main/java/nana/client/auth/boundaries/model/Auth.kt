/*
 * Holds the four tokens of an authentication session and gives kotlinx.serialization a serializer
 * that maps them to the keys access_token, refresh_token, device_id and firebaseDatabaseToken.
 * serialize opens a structure and delegates to the companion write method, which encodes the four
 * strings by index 0 to 3. deserialize reads them either in order or by reported index, records
 * each one in a bitmask, and fails unless all four are present. The descriptor, write and
 * deserialize must agree on the same index for each field. The file-level suppression permits the
 * internal serialization APIs used here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package nana.client.auth.boundaries.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

data class Auth (
    val accessToken: String,
    val refreshToken: String,
    val deviceId: String,
    val firebaseDatabaseToken: String
) {

    @OptIn(InternalSerializationApi::class)
    object AuthSerializer: GeneratedSerializer<Auth> {
        /**
         * Element order fixes the indexes 0 to 3, and the names become the serialized keys.
         * Passing false marks each element as not optional.
         */
        override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("nana.client.auth.boundaries.model.Auth", AuthSerializer, 4).apply {
                addElement("access_token", false)
                addElement("refresh_token", false)
                addElement("device_id", false)
                addElement("firebaseDatabaseToken", false)
            }

        /**
         * write must run between beginStructure and endStructure on the same descriptor.
         */
        override fun serialize(encoder: Encoder, value: Auth) {
            val output = encoder.beginStructure(descriptor)
            write(value, output, descriptor)
            output.endStructure(descriptor)
        }

        override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

        /**
         * Provides one String serializer for each element, in index order.
         */
        override fun childSerializers(): Array<KSerializer<*>> =
            arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer())

        override fun deserialize(decoder: Decoder): Auth {
            val input = decoder.beginStructure(descriptor)
            var accessToken: String? = null
            var refreshToken: String? = null
            var deviceId: String? = null
            var firebaseDatabaseToken: String? = null
            var readFields = 0
            // When the decoder promises elements in declaration order, all four are read directly,
            // and the mask is set to 15 (binary 1111).
            if (input.decodeSequentially()) {
                accessToken = input.decodeStringElement(descriptor, 0);
                refreshToken = input.decodeStringElement(descriptor,1);
                deviceId = input.decodeStringElement(descriptor, 2);
                firebaseDatabaseToken = input.decodeStringElement(descriptor, 3);
                readFields = 15;
            } else {
                // Otherwise the decoder reports each element's index. A value of -1 ends the
                // structure, and an index outside 0 to 3 throws UnknownFieldException. If a key
                // repeats, its later value overwrites the earlier one.
                loop@ while (true) {
                    when (val i = input.decodeElementIndex(descriptor)) {
                        -1 -> break@loop
                        0 -> {
                            accessToken = input.decodeStringElement(descriptor, i)
                            // Each field owns one bit: 1, 2, 4 and 8 for indexes 0 to 3.
                            readFields = readFields or 1
                        }
                        1 -> {
                            refreshToken = input.decodeStringElement(descriptor, i)
                            readFields = readFields or 2
                        }
                        2 -> {
                            deviceId = input.decodeStringElement(descriptor, i)
                            readFields = readFields or 4
                        }
                        3 -> {
                            firebaseDatabaseToken = input.decodeStringElement(descriptor, i)
                            readFields = readFields or 8
                        }
                        else -> throw UnknownFieldException(i)
                    }
                }
            }
            input.endStructure(descriptor)
            // All four fields are required
            if (15 != (readFields and 15)) {
                // For example, if only access_token and device_id arrive, the mask is 1 or 4,
                // which is 5. Since 5 and 15 gives 5, not 15, the missing fields are reported from
                // the mask.
                throwMissingFieldException(readFields, 15, descriptor)
            }
            // The non-null assertions hold because this point is reached only when all four bits
            // are set, so every variable was assigned.
            return Auth(
                accessToken!!,
                refreshToken!!,
                deviceId!!,
                firebaseDatabaseToken!!
            )
        }
    }

    companion object {
        /**
         * Returns the single serializer object, so callers need no reference to the nested
         * AuthSerializer.
         */
        fun serializer(): KSerializer<Auth> {
            return AuthSerializer
        }
        @JvmStatic
        fun write(self: Auth, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.accessToken)
            output.encodeStringElement(serialDesc, 1, self.refreshToken)
            output.encodeStringElement(serialDesc, 2, self.deviceId)
            output.encodeStringElement(serialDesc, 3, self.firebaseDatabaseToken)
        }
    }
}

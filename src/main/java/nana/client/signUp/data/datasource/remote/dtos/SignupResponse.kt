/*
 * Holds a sign-up reply decoded by kotlinx.serialization, mapping its snake_case JSON keys to
 * Kotlin properties.
 */
package nana.client.signUp.data.datasource.remote.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class SignupResponse(
    @SerialName("user_id") val userId: String = "",
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("guest_id") val guestId: String = "",
    val name: String? = null,
    val email: String? = null,
    @SerialName("profile_image") val profileImage: String? = null,
    @SerialName("firebase_token") val firebaseToken: String = "",
    @SerialName("is_new_user") val isNewUser: Boolean = false,
    @SerialName("braze_external_id") val brazeExternalId: String? = null,
    val message: String? = null
)

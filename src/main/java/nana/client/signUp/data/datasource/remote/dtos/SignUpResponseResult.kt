/*
 * Serializable sign-up reply wrapper; the JSON key "success" is read into the status flag.
 */
package nana.client.signUp.data.datasource.remote.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class SignUpResponseResult(
    @SerialName("success")
    val status: Boolean,
    val result: SignupResponse
)

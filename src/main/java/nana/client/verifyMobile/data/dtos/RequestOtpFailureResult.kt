/*
 * Error code and message carried inside a failed OTP request.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class RequestOtpFailureResult(
    val code:Int,
    val message:String
)

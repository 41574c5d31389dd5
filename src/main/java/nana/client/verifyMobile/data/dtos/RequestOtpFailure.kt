/*
 * Holds a failed OTP request's error result and duration; duration defaults to 0.0 when missing.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class RequestOtpFailure(val result: RequestOtpFailureResult, val duration: Double = 0.0)

/*
 * Failure payload for mobile verification; unlike the OTP failure, duration is a Long defaulting
 * to 0.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class VerifyMobileFailure(val result: VerifyMobileFailureResult, val duration: Long = 0)

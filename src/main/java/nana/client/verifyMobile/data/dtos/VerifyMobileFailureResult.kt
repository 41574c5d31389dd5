/*
 * Error code and message nested in a mobile verification failure.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class VerifyMobileFailureResult(
    val code: Int,
    val message: String
)

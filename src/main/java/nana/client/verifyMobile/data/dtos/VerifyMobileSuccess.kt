/*
 * Serializable wrapper holding the success result under a result key.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class VerifyMobileSuccess(
    val result: VerifyMobileSuccessResult
)

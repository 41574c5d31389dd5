/*
 * Serializable wrapper whose result field holds the failure code and message.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GetActiveAddressFailure(
    val result: GetActiveAddressFailureResult
)

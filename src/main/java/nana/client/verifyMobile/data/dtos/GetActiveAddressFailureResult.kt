/*
 * Holds the numeric code and text message nested under a failure response's result.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GetActiveAddressFailureResult(
    val code: Int,
    val message: String
)

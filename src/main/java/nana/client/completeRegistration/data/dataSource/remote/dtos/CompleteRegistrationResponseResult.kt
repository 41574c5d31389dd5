/*
 * Outer response body; the registration data is required under the result key and is not nullable.
 */
package nana.client.completeRegistration.data.dataSource.remote.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CompleteRegistrationResponseResult(
    @SerialName("result")
    val result: CompleteRegistrationResponse
)

/*
 * Response payload with the same fields as the request; name comes from full_name, and either may
 * be null.
 */
package nana.client.completeRegistration.data.dataSource.remote.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CompleteRegistrationResponse(
    @SerialName("full_name")
    val name: String?,
    @SerialName("email")
    val email: String?
)

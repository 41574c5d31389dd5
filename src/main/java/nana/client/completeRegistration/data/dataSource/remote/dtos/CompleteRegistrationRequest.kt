/*
 * Request body whose nullable name and email are serialized under the keys full_name and email.
 */
package nana.client.completeRegistration.data.dataSource.remote.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CompleteRegistrationRequest(
    @SerialName("full_name")
    val name: String?,
    @SerialName("email")
    val email: String?
)

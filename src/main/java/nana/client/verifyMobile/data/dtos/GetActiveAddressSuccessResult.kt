/*
 * Maps the snake_case JSON keys of a success result onto Kotlin properties; address and location
 * id may be null, but a null supported flag fails decoding.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GetActiveAddressSuccessResult(

    @SerialName("active_address")
    val activeAddress: Address?,

    @SerialName("physical_location_id")
    val physicalLocationId: String?,

    @SerialName("is_supported_address")
    val isSupportedAddress: Boolean

)

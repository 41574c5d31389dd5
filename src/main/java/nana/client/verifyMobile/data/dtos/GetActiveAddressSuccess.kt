/*
 * Serializable wrapper whose result field carries the active-address details of a success
 * response.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GetActiveAddressSuccess(
    val result: GetActiveAddressSuccessResult
)

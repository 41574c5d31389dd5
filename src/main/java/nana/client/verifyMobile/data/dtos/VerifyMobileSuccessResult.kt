/*
 * Holds the token pair, mapped from the snake_case keys access_token and refresh_token.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class VerifyMobileSuccessResult(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("refresh_token")
    val refreshToken: String
)

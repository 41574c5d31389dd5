/*
 * Serializable sign-up request body; SerialName annotations map camelCase properties to snake_case
 * JSON keys.
 */
package nana.client.signUp.data.datasource.remote.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * referralCode is the only nullable field, so a request can be built without a referral.
 */
@Serializable
@Keep
data class SignupRequest(
    val mobile: String,
    val uuid: String,
    val platform: String,
    @SerialName("platform_version")
    val platformVersion: String,
    @SerialName("app_version")
    val appVersion: String,
    @SerialName("referral_code")
    val referralCode: String?,
    @SerialName("push_token")
    val pushToken: String
)

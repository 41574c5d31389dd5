package nana.client.integration.userModel.boundries.models

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys; non-null fields have no defaults, so their keys are
 * required when decoding.
 */
@Keep
@Serializable
data class UserIntegration(
    val currentActiveStore: String?,

    val hasPreviousAddresses: Boolean,

    val isUserNameSet: Boolean,

    val originalUser: Boolean,

    // check if the current active user is an admin or user
    val adminUser: Boolean,

    val currentActiveUser: Boolean,
    val countUserCallCount: Int,
    val countUserSmsCount: Int,
    val loyaltyPoint: Int,
    val referralCode: String?,

    )

/*
 * Holds one user's profile, session tokens, flags and counters as mutable properties, with
 * defaults that let a bare constructor call stand for a fresh user: new, English language, no
 * token, zero counts.
 */
package nana.client.integration.userModel

import androidx.annotation.Keep
import util.StringUtils

@Keep
data class UserModel(
    var userName: String? = null,
    var userEmail: String? = null,
    var profilePic: String = "",
    var userMobile: String? = null,
    var userId: String? = "",
    var userToken: String = "",
    var language: String = "en",
    var currentActiveStore: String? = null,
    var hasPreviousAddresses: Boolean = false,
    var isUserNameSet: Boolean = false,
    var originalUser: Boolean = false,
    var adminUser: Boolean = false,
    var currentActiveUser: Boolean = false,
    var isNewUser: Boolean = true,
    var countUserCallCount: Int = 0,
    var countUserSmsCount: Int = 0,
    var loyaltyPoint: Int = 0,
    var firebaseToken: String = "",
    var guestId: String = "",
    var userRefreshToken: String = "",
    var userDeviceId: String = "",
    var referralCode: String? = ""
) {
    // True when a user token is present.
    val deviceStatus: Boolean
        get() = !StringUtils.isBlank(userToken)
}

package utils

import com.auth0.android.jwt.JWT
import locale.LocaleProvider

object TokenValidator {
    /** The saved user token is a JWT that has not expired. */
    fun isTokenValid(): Boolean = runCatching {
        !JWT(LocaleProvider.getUserModel().userToken).isExpired(0)
    }.getOrDefault(false)
}

/*
 * Checks guest detection and token validity by saving hand-built tokens into the user model. jwt
 * builds a three-part token with URL-safe Base64 segments whose only varying claim is exp, and
 * saveToken swaps just the token.
 */
package utils

import android.util.Base64
import guest.GuestUserChecker
import locale.LocaleProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session rules the splash routes by: who is a guest, and when a saved token still holds. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {

    /**
     * Header and payload are unpadded URL-safe Base64; the third segment is a fixed constant, so
     * only the expiry differs between calls.
     */
    private fun jwt(expiresAt: Long): String {
        fun part(json: String) =
            Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return part("""{"alg":"HS256"}""") + "." + part("""{"id":"7","exp":$expiresAt}""") + ".c2ln"
    }

    private fun saveToken(token: String) {
        // Changes only the token and keeps the other fields of the saved user model.
        LocaleProvider.saveUserModel(LocaleProvider.getUserModel().apply { userToken = token })
    }

    @Test
    fun aUserWithoutTokenIsAGuestAndHasNoValidToken() {
        saveToken("")
        assertTrue(GuestUserChecker.isGuest(LocaleProvider.getUserModel()))
        assertFalse(TokenValidator.isTokenValid())
    }

    @Test
    fun aTokenHoldsUntilItExpires() {
        // Seconds since the epoch, the unit of the JWT exp claim; expiries of one hour ahead and
        // one hour ago fall clearly on either side.
        val now = System.currentTimeMillis() / 1000
        saveToken(jwt(now + 3600))
        assertFalse(GuestUserChecker.isGuest(LocaleProvider.getUserModel()))
        assertTrue(TokenValidator.isTokenValid())
        saveToken(jwt(now - 3600))
        assertFalse(TokenValidator.isTokenValid())
        // A string that is not three Base64 segments must also count as invalid.
        saveToken("not-a-jwt")
        assertFalse(TokenValidator.isTokenValid())
    }
}

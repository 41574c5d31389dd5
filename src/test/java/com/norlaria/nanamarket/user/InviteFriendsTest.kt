/*
 * Checks the invite-friends screen against a local Backend. Each user is stored through
 * LocaleProvider with a token from backend.signIn before the activity is built, so the screen sees
 * that user. A user with no delivered order gets no referral section. The member gets a send
 * intent carrying the code and, once it loads, the phone and e-mail of the user who referred them.
 */
package com.norlaria.nanamarket.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.user.view.InviteFriendsReferralActivity
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.awaitOnMainLooper
import testing.awaitUntil

/** Inviting friends shares the user's referral code, which the backend makes for a member, and shows who referred the user. */
@RunWith(RobolectricTestRunner::class)
class InviteFriendsTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun sharesTheReferralCode() {
        // Omar has had no order delivered: no membership, no referral to share.
        LocaleProvider.saveUserModel(UserModel(userMobile = "966502223344", userId = "1002",
            userToken = backend.signIn("966502223344", "a1").get("access_token").asString))
        assertEquals(View.GONE, Robolectric.buildActivity(InviteFriendsReferralActivity::class.java).setup().get().findViewById<View>(R.id.referralSection).visibility)

        val mobile = "966501234567"
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001",
            userToken = backend.signIn(mobile, "a1").get("access_token").asString))
        val screen = Robolectric.buildActivity(InviteFriendsReferralActivity::class.java).setup().get()

        // The takeIf keeps only a started intent with non-empty EXTRA_TEXT, so an intent without
        // the code counts as no result; the !! fails the test if no such intent comes back.
        val share = awaitOnMainLooper {
            screen.findViewById<android.view.View>(R.id.ivShareOther).performClick()
            shadowOf(screen).nextStartedActivity?.takeIf { !it.getStringExtra(Intent.EXTRA_TEXT).isNullOrEmpty() }
        }!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("SARA1001", share.getStringExtra(Intent.EXTRA_TEXT))
        // Omar referred Sara.
        val referrer = { listOf(R.id.tvReferrerPhone, R.id.tvReferrerEmail).map { screen.findViewById<TextView>(it).text.toString() } }
        // The referrer is loaded after the screen opens, so both fields are polled until they
        // match before the section's visibility is checked.
        awaitUntil { referrer() == listOf("966502223344", "omar.saleh@example.com") }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.referralSection).visibility)
    }
}

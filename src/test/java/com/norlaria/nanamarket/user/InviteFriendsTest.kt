package com.norlaria.nanamarket.user

import android.content.Intent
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

/** Inviting friends shares the user's referral code, which the backend makes for a member. */
@RunWith(RobolectricTestRunner::class)
class InviteFriendsTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun sharesTheReferralCode() {
        val mobile = "966501234567"
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001",
            userToken = backend.signIn(mobile, "a1").get("access_token").asString))
        val screen = Robolectric.buildActivity(InviteFriendsReferralActivity::class.java).setup().get()

        val share = awaitOnMainLooper {
            screen.findViewById<android.view.View>(R.id.ivShareOther).performClick()
            shadowOf(screen).nextStartedActivity?.takeIf { !it.getStringExtra(Intent.EXTRA_TEXT).isNullOrEmpty() }
        }!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("SARA1001", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}

package com.norlaria.nanamarket.user

import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.login.SplashActivity
import com.norlaria.nanamarket.user.view.UserProfileActivity
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sa.pellario.home.presentation.HomeActivity
import testing.awaitOnMainLooper

/** The profile hub from the home screen's profile entry: its items open their screens (the system Back comes back to it), and logging out starts over signed out. */
@RunWith(RobolectricTestRunner::class)
class ProfileHubTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun hubOpensItsScreensAndLogsOut() {
        val mobile = "966501234567"
        val login = backend.signIn(mobile, "a1")
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = login.get("access_token").asString,
            userDeviceId = login.get("device_id")?.asString.orEmpty(), originalUser = true))

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.ivProfile).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val nav = (home.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        assertEquals(R.id.profileSettingFragment, nav.currentDestination?.id)

        home.findViewById<android.view.View>(R.id.linear_first).performClick()
        assertEquals(UserProfileActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)

        home.findViewById<android.view.View>(R.id.relative_third).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(R.id.aboutAppFragment, nav.currentDestination?.id)
        assertEquals("12.46.4", home.findViewById<TextView>(R.id.versionText).text.toString())
        // The system Back goes back to the profile, the home screen still open.
        home.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(R.id.profileSettingFragment, nav.currentDestination?.id)
        assertFalse(home.isFinishing)

        home.findViewById<android.view.View>(R.id.btn_logout).performClick()
        // The home screen's location permission request may come first.
        val next = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.component != null } }
        assertEquals(SplashActivity::class.java.name, next?.component?.className)
        assertEquals("You are signed out", ShadowToast.getTextOfLatestToast())
        assertTrue(LocaleProvider.getUserModel().userToken.isBlank())
    }
}

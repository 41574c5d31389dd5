/*
 * Signs a user in against the local Backend and opens HomeActivity. It moves the NavController to
 * the profile settings, then through the fourth row to the language screen, idling the main looper
 * after each step. Tapping Arabic must start HomeActivity again and leave "ar" in both the stored
 * user model and the activity's resource configuration.
 */
package com.norlaria.nanamarket.user

import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.norlaria.nanamarket.R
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
import sa.pellario.home.presentation.HomeActivity
import testing.awaitOnMainLooper

/** Picking Arabic on the profile's language screen saves it on the backend, and the screen restarts in Arabic. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun switchingToArabicRestartsInArabic() {
        val mobile = "966501234567"
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userName = "Sara Haddad",
            userToken = backend.signIn(mobile, "a1").get("access_token").asString))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val nav = (home.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        nav.navigate(R.id.profileSettingFragment)
        // navigate and performClick queue their fragment work on the main looper; without idling,
        // the views and the current destination would not have changed yet.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        home.findViewById<android.view.View>(R.id.linear_fourth).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(R.id.languageFragment, nav.currentDestination?.id)

        home.findViewById<android.view.View>(R.id.btnArabic).performClick()
        // The home screen's location permission request may come first.
        val restarted = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.component != null } }
        assertEquals(HomeActivity::class.java.name, restarted?.component?.className)
        assertEquals("ar", LocaleProvider.getUserModel().language)
        assertEquals("ar", home.resources.configuration.locales[0].language)
    }
}

package com.norlaria.nanamarket.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import coil.util.CoilUtils
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.login.SplashActivity
import com.norlaria.nanamarket.user.view.UserProfileActivity
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import sa.pellario.home.presentation.HomeActivity
import testing.awaitOnMainLooper
import testing.awaitUntil
import xk.CountriesApi
import xk.CountriesRepository

/** The profile hub from the home screen's profile entry: the user's profile and rewards, its items open their screens (the system Back comes back to it; a name saved on my profile shows on the hub at once), and logging out starts over signed out. */
@RunWith(RobolectricTestRunner::class)
class ProfileHubTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun hubOpensItsScreensAndLogsOut() {
        val mobile = "966501234567"
        val login = backend.signIn(mobile, "a1")
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userName = "Sara Haddad", userToken = login.get("access_token").asString,
            userDeviceId = login.get("device_id")?.asString.orEmpty(), originalUser = true))
        CountriesRepository(Retrofit.Builder().baseUrl(backend.url).build().create(CountriesApi::class.java), RuntimeEnvironment.getApplication()).run {
            runBlocking { fetchCountries() }
            saveSelectedCountry(getCountries().first())
        }

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.ivProfile).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val nav = (home.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        assertEquals(R.id.profileSettingFragment, nav.currentDestination?.id)
        // The hub loads the user's profile, wallet and membership: Sara's picture, her 190 points, her one coupon still valid.
        val shown = { id: Int -> home.findViewById<TextView>(id).text.toString() }
        awaitUntil { shown(R.id.couponCount) == "1" && shown(R.id.balance) == "SAR 12.5" }
        assertEquals(listOf("+966501234567", "190"), listOf(shown(R.id.phoneNumber), shown(R.id.loyaltyPoints)))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.pointsRow, R.id.completeProfile).map { home.findViewById<View>(it).visibility })
        awaitUntil { CoilUtils.result(home.findViewById(R.id.image))?.request?.data == "https://cdn.nanamarket.example/users/1001.png" }

        home.findViewById<android.view.View>(R.id.linear_first).performClick()
        val myProfile = shadowOf(home).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, myProfile.component?.className)
        // A name saved on "My profile" shows on the hub at once.
        val edit = Robolectric.buildActivity(UserProfileActivity::class.java, myProfile).setup().get()
        edit.findViewById<EditText>(R.id.full_name).setText("Sara H.")
        edit.findViewById<View>(R.id.imgToolbarAction).performClick()
        awaitUntil { shown(R.id.userName) == "Sara H." }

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

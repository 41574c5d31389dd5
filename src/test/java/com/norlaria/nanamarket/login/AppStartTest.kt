package com.norlaria.nanamarket.login

import android.app.Activity
import android.view.View
import backend.Backend
import com.norlaria.nanamarket.R
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sa.pellario.home.presentation.HomeActivity
import testing.awaitOnMainLooper
import testing.awaitUntil
import testing.launcherIntent
import utils.TokenValidator

/** The start: the manifest's launcher opens the splash, which routes once the backend answers. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    init {
        // A new user unless a test saves a session (the user model outlives a test in this process).
        LocaleProvider.saveUserModel(UserModel())
    }

    private val splashes = ArrayList<ActivityController<SplashActivity>>()

    /** The splash goes, and with it its view model's requests, so that no routing of a test reaches the next one. */
    @After
    fun stopBackend() {
        splashes.forEach { it.pause().stop().destroy() }
        backend.stop()
    }

    private fun launch(): Activity {
        val launcher = launcherIntent()
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).also { splashes.add(it) }.setup().get()
    }

    /** The screen [activity] opens next, once the stand-in has answered. */
    private fun nextScreen(activity: Activity) = awaitOnMainLooper { shadowOf(activity).nextStartedActivity }

    @Test
    fun aNewUserIsRoutedFromTheSplashToHome() {
        assertEquals(HomeActivity::class.java.name, nextScreen(launch())?.component?.className)
    }

    @Test
    fun theNetworkErrorsRetryRoutesOnceTheBackendIsBack() {
        val port = backend.url.substringAfterLast(':').substringBefore('/').toInt()
        backend.stop()
        val splash = launch()
        val error = splash.findViewById<View>(R.id.network_error_layout)
        awaitUntil { error.isShown }
        assertTrue(error.isShown)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        backend.start(port)
        splash.findViewById<View>(R.id.network_retry_button).performClick()
        assertEquals(HomeActivity::class.java.name, nextScreen(splash)?.component?.className)
    }

    @Test
    fun anExpiredSessionIsRenewedWithItsRefreshTokenOnTheWayHome() {
        val mobile = "966501234567"
        val session = backend.signIn(mobile, "a1")
        // A token that expired in 1970.
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = "eyJhbGciOiJIUzI1NiJ9.eyJleHAiOjF9.c2ln",
            userRefreshToken = session.get("refresh_token").asString, userDeviceId = session.get("device_id").asString))
        assertEquals(HomeActivity::class.java.name, nextScreen(launch())?.component?.className)
        assertTrue(TokenValidator.isTokenValid())
    }
}

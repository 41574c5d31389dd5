package com.norlaria.nanamarket.login

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import backend.Backend
import com.norlaria.nanamarket.R
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sa.pellario.home.presentation.HomeActivity
import utils.TokenValidator

/** The start: the manifest's launcher opens the splash, which routes once the backend answers. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    init {
        // A new user unless a test saves a session (the user model outlives a test in this process).
        LocaleProvider.saveUserModel(UserModel())
    }

    @After
    fun stopBackend() = backend.stop()

    private fun launch(): Activity {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
    }

    /** Runs the main looper until the splash opens the next screen (8 s at most). */
    private fun nextScreen(activity: Activity, until: () -> Boolean = { false }): Intent? {
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (until()) return null
            Thread.sleep(100)
        }
        return null
    }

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
        assertEquals(null, nextScreen(splash) { error.isShown })
        assertTrue(error.isShown)
        backend.start(port)
        splash.findViewById<View>(R.id.network_retry_button).performClick()
        assertEquals(HomeActivity::class.java.name, nextScreen(splash)?.component?.className)
    }

    @Test
    fun anExpiredSessionIsRenewedWithItsRefreshTokenOnTheWayHome() {
        fun post(path: String, body: JSONObject) = OkHttpClient().newCall(Request.Builder().url(backend.url + path)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute().use { JSONObject(it.body!!.string()) }
        val mobile = "966501234567"
        val device = post("auth/login", JSONObject().put("mobile", mobile).put("android_id", "a1")).getString("device_id")
        val tokens = post("auth/token", JSONObject().put("grant_type", "activation_code").put("device_id", device)
            .put("mobile", mobile).put("activation_code", backend.activationCode(mobile)))
        // A token that expired in 1970.
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = "eyJhbGciOiJIUzI1NiJ9.eyJleHAiOjF9.c2ln",
            userRefreshToken = tokens.getString("refresh_token"), userDeviceId = device))
        assertEquals(HomeActivity::class.java.name, nextScreen(launch())?.component?.className)
        assertTrue(TokenValidator.isTokenValid())
    }
}

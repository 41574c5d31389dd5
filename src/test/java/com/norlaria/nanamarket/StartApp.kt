package com.norlaria.nanamarket

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import fx.SetStagingBaseUrlUseCase
import java.io.File
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testing.awaitOnMainLooper
import testing.launcherIntent

/**
 * The start command's host (see the README): launches the app from the manifest's launcher intent
 * against the backend stand-in, follows each screen it opens, prints its texts and saves a PNG of it
 * under target/start/. -Dstart.mode=new (a new user, the default), session (a session saved in the
 * preferences) or offline (the backend is down until the network error's retry button is pressed).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val backend = Backend().start()
    private var screens = 0

    @Test
    fun start() {
        val mode = System.getProperty("start.mode", "new")
        SetStagingBaseUrlUseCase().execute(backend.url)
        if (mode == "session") saveSession("966501234567")
        val port = backend.url.substringAfterLast(':').substringBefore('/').toInt()
        if (mode == "offline") backend.stop()
        var intent: Intent? = launcherIntent()
        while (intent != null && screens < 5) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(Activity::class.java), intent).setup().get()
            intent = settle(activity)
            show(activity)
            val retry = activity.findViewById<View>(R.id.network_retry_button)
            if (intent == null && retry?.isShown == true) {
                backend.start(port)
                println("(backend stand-in started again; pressing retry)")
                retry.performClick()
                intent = settle(activity)
                show(activity)
            }
        }
        backend.stop()
    }

    /** Signs in through the stand-in as the app would and saves the session the splash finds. */
    private fun saveSession(mobile: String) {
        val session = backend.signIn(mobile, "start")
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = session.get("access_token").asString,
            userRefreshToken = session.get("refresh_token").asString, userDeviceId = session.get("device_id").asString))
    }

    /** The next screen of the app's own, once the backend has answered, if one is opened; requests to the system
     *  (the location permission's, say) are passed over, unanswered. */
    private fun settle(activity: Activity) = awaitOnMainLooper { shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val name = activity.javaClass.simpleName
        println("== Screen ${++screens}: $name")
        texts(root).forEach { println("   $it") }
        val file = File("target/start/$screens-$name.png").apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: $file")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

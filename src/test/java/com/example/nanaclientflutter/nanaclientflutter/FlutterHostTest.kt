/*
 * Runs MainActivityNana under Robolectric and drives its Flutter engine's binary messenger
 * directly. dartCall sends a MethodCall as Dart would and keeps the native reply in an Answer.
 * pluginCall runs an AppPlugin method with a PluginCall whose resolver captures its result.
 */
package com.example.nanaclientflutter.nanaclientflutter

import android.os.Looper
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.nana.appplugin.AppPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Flutter build's host activity, driven as the Dart side would: its channel calls and the app plugin's calls. */
@RunWith(RobolectricTestRunner::class)
class FlutterHostTest {
    private val activity = Robolectric.buildActivity(MainActivityNana::class.java).setup().get()
    private val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

    /** What the Dart side answers on its end of a channel, and the native answer to its own call. */
    private class Answer : MethodChannel.Result {
        /**
         * Starts as "none", so a call that never answered differs from one answered with null.
         */
        var value: Any? = "none"
        override fun success(result: Any?) { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "error $errorMessage" }
        override fun notImplemented() { value = "not implemented" }
    }

    private fun dartCall(channel: String, method: String, arguments: Any? = null) =
        Answer().also { messenger.send(channel, MethodCall(method, arguments), it) }

    /**
     * Idling the main looper after the call lets a reply posted there reach the resolver. Without
     * it, result could still be null when read.
     */
    private fun pluginCall(data: JSObject = JSObject(), call: (PluginCall) -> Unit): JSObject? {
        var result: JSObject? = null
        call(PluginCall(data) { result = it })
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun openAppStartsTheMiniAppScreenWhichClosesFromThePage() {
        val answer = dartCall("com.pellario.sa/native_integration", "openApp", mapOf(
            "config" to """{"server":{"url":"http://localhost/rewards"}}""", "query" to "tab=1",
            "backgroundColor" to "#FFFFFF", "anim" to "bottom"))
        // openApp answers success with null and starts the mini-app activity, whose intent is read
        // next.
        assertEquals(null, answer.value)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CapacitorActivity::class.java.name, intent.component!!.className)

        val miniApp = Robolectric.buildActivity(CapacitorActivity::class.java, intent).setup().get()
        val webView = miniApp.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.webkit.WebView
        // The query argument is appended after a question mark to the server URL from the config
        // JSON.
        assertEquals("http://localhost/rewards?tab=1", shadowOf(webView).lastLoadedUrl)
        miniApp.JsBridge().postMessage("""{"action":"close","data":""}""")
        assertTrue(miniApp.isFinishing)
    }

    @Test
    fun pluginCallsGoToFlutterAndResolveWithItsAnswer() {
        // Stands in for the Dart side of the miniapps channel. One method succeeds, one fails and
        // the rest are unimplemented, so each reply path of the plugin is checked.
        messenger.dartHandlers["miniapps"] = object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = when (call.method) {
                "availableRewards" -> result.success("rewards of ${call.arguments}")
                "isLoggedIn" -> result.error("401", "signed out", null)
                else -> result.notImplemented()
            }
        }
        val plugin = AppPlugin()
        // Dart's reply embeds call.arguments, which print as T1 here, so the appToken is
        // forwarded. Error and notImplemented replies both come back under the error key.
        assertEquals("rewards of T1", pluginCall(JSObject().k("appToken", "T1"), plugin::availableRewards)!!.getString("value"))
        assertEquals("signed out", pluginCall(call = plugin::isLoggedIn)!!.getString("error"))
        assertEquals("not implemented", pluginCall(call = plugin::userEmail)!!.getString("error"))
    }

    @Test
    fun channelAnswersPlayServicesAndPlatformVersion() {
        // No Google Play services under Robolectric.
        assertEquals(false, dartCall("com.pellario.sa/native_integration", "isGooglePlayServicesAvailable").value)
        assertEquals("not implemented", dartCall("com.pellario.sa/native_integration", "unknown").value)
        assertEquals("Android ${android.os.Build.VERSION.RELEASE}", dartCall("miniapps", "getPlatformVersion").value)
    }
}

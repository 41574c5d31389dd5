package com.syvonix.lib.applet

import android.webkit.WebView
import com.syvonix.lib.applet.service.ServiceBridge
import com.syvonix.lib.applet.service.WebViewEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.awaitOnMainLooper
import kotlin.concurrent.thread

/**
 * The service runs in a hidden web view (J2V8 does not load here); what its script sends through the bridge it
 * registers reaches the host's APIs, and the answer comes back to the script's callback.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceBridgeTest {

    @Test
    fun aServiceCallReachesItsApiAndItsAnswerTheScriptsCallback() {
        val host = TestHost("bridge")
        val service = host.getJsEngineView()
        val webView = shadowOf(service.getChildAt(0) as WebView)
        assertTrue(service.jsEngine is WebViewEngine)
        assertTrue(webView.lastLoadDataWithBaseURL.baseUrl.startsWith("file://"))
        assertTrue("""window._launchOption = {"path":"pages\/index\/index"}""" in webView.lastLoadDataWithBaseURL.data)

        var ready = false
        service.jsEngine.doOnReady { ready = true }
        assertEquals(false, ready)
        webView.webViewClient.onPageFinished(service.getChildAt(0) as WebView, webView.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(ready)

        // the script calls the bridge from the web view's own thread
        val bridge = webView.getJavascriptInterface(ServiceBridge.NAME) as ServiceBridge
        fun call(event: String, params: String, callbackId: String): String? {
            thread { bridge.invokeHandler(event, params, callbackId) }.join()
            return awaitOnMainLooper { webView.lastEvaluatedJavascript?.takeIf { "(\"$callbackId\"" in it } }
        }

        assertEquals("""FinChatJSBridge.invokeCallbackHandler("1", {"errMsg":"setStorage:ok"})""",
            call("setStorage", """{"key":"city","data":"Riyadh"}""", "1"))
        assertTrue(call("getStorage", """{"key":"city"}""", "2")!!.contains(""""data":"Riyadh""""))
        assertEquals("""FinChatJSBridge.invokeCallbackHandler("3", {"errMsg":"noSuchApi:fail The api(noSuchApi) not supported"})""",
            call("noSuchApi", "{}", "3"))
    }
}

package com.syvonix.lib.applet.service

import android.webkit.JavascriptInterface
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.modules.log.FLog
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the service script calls (as `FinChatJSCore` in either engine): an API call by event name, JSON params and
 * callback id goes to the host's APIs, and their answer back to the script through
 * `FinChatJSBridge.invokeCallbackHandler(callbackId, result)`; an event for pages goes to the pages named.
 */
class ServiceBridge(private val engineView: JSEngineView) {

    private val host get() = engineView.host

    @JavascriptInterface
    fun invokeHandler(event: String, params: String?, callbackId: String) {
        host.activity.runOnUiThread {
            host.getApisManager().invokeAsync(event, params.orEmpty(), object : ICallback {
                override fun onSuccess(result: JSONObject?) = answer(callbackId, result ?: apiOk(event))

                override fun onFail(result: JSONObject?) = answer(callbackId, result ?: apiFail(event))
            })
        }
    }

    @JavascriptInterface
    fun publishHandler(event: String, params: String?, viewIds: String?) {
        host.activity.runOnUiThread {
            val ids = try { JSONArray(viewIds ?: "[]") } catch (e: Exception) { JSONArray() }
            for (i in 0 until ids.length()) {
                host.sendToWebJSBridge(event, params.orEmpty(), ids.optInt(i), null)
            }
        }
    }

    private fun answer(callbackId: String, result: JSONObject) {
        FLog.d(TAG, "invokeCallbackHandler $callbackId")
        host.activity.runOnUiThread {
            engineView.executeJavaScript("FinChatJSBridge.invokeCallbackHandler(${JSONObject.quote(callbackId)}, $result)", null)
        }
    }

    companion object {
        const val NAME = "FinChatJSCore"
        private const val TAG = "ServiceBridge"
    }
}

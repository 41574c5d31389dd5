package com.syvonix.lib.applet

import android.webkit.ValueCallback
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

/** A page of [host] that keeps what went to its script: events and API answers. */
class TestPageCore(private val host: TestHost = TestHost()) : PageCore(host.activity) {
    val events = mutableListOf<Pair<String, JSONObject>>()
    val answers = mutableMapOf<String?, JSONObject>()

    override fun sendEvent(event: String, params: String?, viewIds: String?, callback: ValueCallback<String?>?) {
        events += event to JSONObject(params ?: "{}")
    }
    override fun invokeCallback(callbackId: String?, result: String?) {
        answers[callbackId] = JSONObject(result ?: "{}")
    }
    override fun getHost() = host
    override fun isWebViewPage() = false
    override fun getHtmlWebViewUrl(): String? = null
}

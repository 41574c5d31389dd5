package com.syvonix.lib.applet

import android.webkit.ValueCallback
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.utils.orientation.PopupOrientationProvider
import com.syvonix.lib.applet.webview.WebView
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient
import org.json.JSONObject

/** A page of [host] that keeps what went to its script: events and API answers. */
class TestPageCore(override val host: TestHost = TestHost()) : PageCore(host.activity) {
    val events = mutableListOf<Pair<String, JSONObject>>()
    val answers = mutableMapOf<String?, JSONObject>()
    override val pageWebView: WebView by lazy { object : WebView(host.activity, FinAppConfig(), false, null) {} }
    override val keyboardHeightProvider = PopupOrientationProvider(host.activity)

    override fun sendEvent(event: String, params: String?, viewIds: String?, callback: ValueCallback<String?>?) {
        events += event to JSONObject(params ?: "{}")
    }
    override fun invokeCallback(callbackId: String?, result: String) {
        answers[callbackId] = JSONObject(result)
    }
    override fun isWebViewPage() = false
    override fun getHtmlWebViewUrl(): String? = null
}

/** The page web view's side of a component it lays in its own layer: it takes what the component's client tells it. */
object TestWidget : IEmbeddedWidget {
    override fun getWidgetId() = 1L
    override fun setEventResponseType(type: IEmbeddedWidget.EventResponseType?) {}
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {}
    override fun onClientError(client: IEmbeddedWidgetClient?) {}
}

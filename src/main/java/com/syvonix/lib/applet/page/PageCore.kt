package com.syvonix.lib.applet.page

import android.content.Context
import android.webkit.ValueCallback
import android.widget.FrameLayout
import com.syvonix.lib.applet.main.host.Host

/** A page's content: its views (found by tag) and the events sent to its script. */
abstract class PageCore(context: Context) : FrameLayout(context) {

    /** Sends [event] with [params] to the page's script; its answer goes to [callback]. */
    abstract fun sendEvent(event: String, params: String?, viewIds: String? = null, callback: ValueCallback<String?>? = null)

    /** Sends [event] with [params] to the page's script, with no answer awaited. */
    fun publishEvent(event: String, params: String?) = sendEvent(event, params)

    /** Answers the page's API call [callbackId] with [result] (a JSON object). */
    abstract fun invokeCallback(callbackId: String?, result: String?)

    /** The applet's host the page runs in. */
    abstract fun getHost(): Host

    /** Whether the page is a web-view page (it shows an HTML page in a web view). */
    abstract fun isWebViewPage(): Boolean

    /** The URL the page's web view shows, or null. */
    abstract fun getHtmlWebViewUrl(): String?
}

package com.syvonix.lib.applet.page

import android.content.Context
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.FrameLayout
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.textinput.TextEditorLayout
import com.syvonix.lib.applet.textinput.TextEditorManager
import com.syvonix.lib.applet.utils.orientation.OrientationProvider
import com.syvonix.lib.applet.webview.WebView
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** A page's content: its views (found by tag) and the events sent to its script. */
abstract class PageCore(context: Context) : FrameLayout(context) {

    /** Sends [event] with [params] to the page's script; its answer goes to [callback]. */
    abstract fun sendEvent(event: String, params: String?, viewIds: String? = null, callback: ValueCallback<String?>? = null)

    /** Sends [event] with [params] to the page's script, with no answer awaited. */
    fun publishEvent(event: String, params: String?) = sendEvent(event, params)

    /** Sends a component's [event] (named by its id) to the page's script. */
    fun publishHandler(event: String, params: String?) = publishEvent(event, params)

    /** This page core's id, unique in the process. */
    val pageCoreId: Int = nextPageCoreId.incrementAndGet()

    private val navigationListeners = CopyOnWriteArrayList<PageNavigationListener>()

    internal fun addNavigationListener(listener: PageNavigationListener) {
        navigationListeners.addIfAbsent(listener)
    }

    internal fun removeNavigationListener(listener: PageNavigationListener) {
        navigationListeners.remove(listener)
    }

    /** Tells the page's navigation listeners it opened ([openType]) or closed ([closeType]). */
    internal fun notifyPageOpen(openType: String) = navigationListeners.forEach { it.onPageOpen(openType) }

    internal fun notifyPageClose(closeType: String) = navigationListeners.forEach { it.onPageClose(closeType) }

    /** Whether the page is a web-view page (it shows an HTML page in a web view). */
    abstract fun isWebViewPage(): Boolean

    /** The URL the page's web view shows, or null. */
    abstract fun getHtmlWebViewUrl(): String?

    abstract val host: Host

    /** The web view that shows the page. */
    abstract val pageWebView: WebView

    /** Tells the page of the soft keyboard's height. */
    abstract val keyboardHeightProvider: OrientationProvider

    /** Answers the page's call [callbackId] with [result]. */
    abstract fun invokeCallback(callbackId: String, result: String)

    /** The page's native inputs, laid over its web view. */
    val textEditorManager: TextEditorManager by lazy {
        val layout = TextEditorLayout(this)
        addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        TextEditorManager(host.activity, this, layout)
    }

    private companion object {
        val nextPageCoreId = AtomicInteger()
    }
}

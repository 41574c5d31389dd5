package com.syvonix.lib.applet.page

import android.content.Context
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.livepusher.LivePlayerContainer
import com.syvonix.lib.applet.page.components.embed.xcomponent.XComponentHandlerRegistry
import com.syvonix.lib.applet.media.video.livepusher.LivePusherContainer
import com.syvonix.lib.applet.service.JSEngineView
import com.syvonix.lib.applet.textinput.TextEditorLayout
import com.syvonix.lib.applet.textinput.TextEditorManager
import com.syvonix.lib.applet.utils.orientation.OrientationProvider
import com.syvonix.lib.applet.utils.orientation.PopupOrientationProvider
import com.syvonix.lib.applet.webview.IWebView
import com.syvonix.lib.applet.webview.WebView
import com.syvonix.lib.applet.webview.WebViewClient
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** A page's content: its views (found by tag) and the events sent to its script. */
open class PageCore(context: Context) : FrameLayout(context) {

    /** Told when the page's web view has loaded the page. */
    fun interface OnPageLoadListener {
        fun onPageLoaded(url: String?)
    }

    private var coreHost: Host? = null
    private var coreWebView: WebView? = null

    var appService: JSEngineView? = null
        private set
    var apisManager: ApisManager? = null
        private set

    /** The page this core shows, its path in the applet and how it was opened (navigateTo, reLaunch, ...). */
    lateinit var page: BasePage
        private set
    var path: String = ""
        private set
    var openType: String = ""
        private set

    /** How the page was left: the open type of the page that replaced it. */
    var closeType: String? = null
    var startShowTimestamp: Long = 0
        private set

    /**
     * The core of [page] at [path] in [host]'s applet: its web view (a new one where [webView] is
     * null) loads the page from the applet's package; [loadListener] is told once it has loaded.
     */
    constructor(activity: FragmentActivity, host: Host, appService: JSEngineView, apisManager: ApisManager,
                page: BasePage, path: String, openType: String, loadListener: OnPageLoadListener?,
                webView: WebView?) : this(activity) {
        coreHost = host
        this.appService = appService
        this.apisManager = apisManager
        this.page = page
        this.path = path
        this.openType = openType
        val pageWebView = webView ?: object : WebView(activity, host.finAppConfig, false, host.finAppInfo) {}
        coreWebView = pageWebView
        pageWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(webView: IWebView, url: String?) {
                loadListener?.onPageLoaded(url)
            }
        })
        pageWebView.addJavascriptInterface(PageBridge(), "FinChatJSCore")
        addView(pageWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        pageWebView.loadUrl(host.getAppletLoader().getPageUrl(path))
    }

    /**
     * What the page's script calls (as `FinChatJSCore`): a call by event, JSON params and callback id goes to
     * [publishEvent] (the page itself or its APIs), the answer back through [invokeCallback]; an event for the service goes to it.
     */
    private inner class PageBridge {

        @JavascriptInterface
        fun invokeHandler(event: String, params: String?, callbackId: String) {
            host.activity.runOnUiThread { publishEvent(pageWebView, event, params, callbackId) }
        }

        @JavascriptInterface
        fun publishHandler(event: String, params: String?) {
            host.activity.runOnUiThread { host.sendToServiceJSBridge(event, params.orEmpty(), pageWebView.getViewId()) }
        }
    }

    /** Sends [event] with [params] to the page's script; its answer goes to [callback]. */
    open fun sendEvent(event: String, params: String?, viewIds: String? = null, callback: ValueCallback<String?>? = null) {
        pageWebView.executeJavaScript(
            "javascript:FinChatJSBridge.subscribeHandler(${JSONObject.quote(event)}, ${params ?: "{}"}, ${viewIds ?: "undefined"})",
            callback?.let { ValueCallback<String> { value -> it.onReceiveValue(value) } })
    }

    /** Sends [event] with [params] to the page's script, with no answer awaited. */
    fun publishEvent(event: String, params: String?) = sendEvent(event, params)

    /** Sends a component's [event] (named by its id) to the page's script. */
    fun publishHandler(event: String, params: String?) = publishEvent(event, params)

    /**
     * Runs a call of the page's [webView] that the page handles itself: `showLivePlayer` puts the
     * live player it describes in [livePlayerContainer]; the page's APIs answer any other.
     */
    fun publishEvent(webView: WebView, event: String, params: String?, callbackId: String?) {
        when (event) {
            "showLivePlayer" -> livePlayerContainer.showLivePlayer(params, callbackId)
            "showLivePusher" -> livePusherContainer.showLivePusher(params, callbackId)
            "updateLivePusher" -> livePusherContainer.updateLivePusher(params, callbackId)
            "removeLivePusher" -> livePusherContainer.removeLivePusher(params, callbackId)
            // The pusher answers with its data alone: the answer names the call.
            "invokeLivePusherTask" -> livePusherContainer.invokeLivePusherTask(params.orEmpty(), object : ICallback {
                override fun onSuccess(result: JSONObject?) = invokeCallback(callbackId, (result ?: JSONObject()).put("errMsg", "$event:ok").toString())

                override fun onFail(result: JSONObject?) = invokeCallback(callbackId, (result ?: JSONObject()).put("errMsg", "$event:fail").toString())
            })
            else -> apisManager?.invokeAsync(event, params.orEmpty(), object : ICallback {
                override fun onSuccess(result: JSONObject?) { callbackId?.let { invokeCallback(it, (result ?: apiOk(event)).toString()) } }

                override fun onFail(result: JSONObject?) { callbackId?.let { invokeCallback(it, (result ?: apiFail(event)).toString()) } }
            })
        }
    }

    /** The page's live players, laid over its web view. */
    val livePlayerContainer: LivePlayerContainer by lazy {
        LivePlayerContainer(host, this).also {
            addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private val livePusherContainerLazy = lazy {
        LivePusherContainer(host).also {
            it.attachPageCore(this, host.appConfig)
            addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /** The page's live pusher, laid over its web view; it pauses while the page is away. */
    val livePusherContainer: LivePusherContainer by livePusherContainerLazy

    private var videoEmbedded = false
    private var videoEmbeddedFullScreen = false

    /** Whether the page's videos are drawn in its web view's own layer, and whether one of them is full screen. */
    fun isVideoEmbedded(): Boolean = videoEmbedded

    fun setVideoEmbeddedFullScreen(fullScreen: Boolean) {
        videoEmbeddedFullScreen = fullScreen
    }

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
    open fun isWebViewPage(): Boolean = false

    /** The URL the page's web view shows, or null. */
    open fun getHtmlWebViewUrl(): String? = null

    open val host: Host
        get() = coreHost!!

    /** The activity the page runs in. */
    val activity: FragmentActivity
        get() = host.activity

    private val xComponentHandlers by lazy { XComponentHandlerRegistry() }

    /** The handlers of the page's xcomponents, by component id. */
    fun getAppletXComponentManager(): XComponentHandlerRegistry = xComponentHandlers

    /** Holds the page's xcomponents' views, behind its web view, which draws them in its own layer. */
    val xComponentContainer: ViewGroup? by lazy {
        FrameLayout(context).also { addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) }
    }

    /** The web view that shows the page. */
    open val pageWebView: WebView
        get() = coreWebView!!

    /** Tells the page of the soft keyboard's height. */
    open val keyboardHeightProvider: OrientationProvider by lazy { PopupOrientationProvider(host.activity) }

    /** Answers the page's call [callbackId] with [result]; a call with no id gets no answer. */
    open fun invokeCallback(callbackId: String?, result: String) {
        callbackId ?: return
        pageWebView.executeJavaScript(
            "javascript:FinChatJSBridge.invokeCallbackHandler(${JSONObject.quote(callbackId)}, $result)", null)
    }

    /** The page came on top: its time on show starts now. */
    open fun onPageShow() {
        startShowTimestamp = System.currentTimeMillis()
        if (livePusherContainerLazy.isInitialized()) livePusherContainer.onPageResume()
    }

    open fun onPageHide() {
        if (livePusherContainerLazy.isInitialized()) livePusherContainer.onPageHide()
    }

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

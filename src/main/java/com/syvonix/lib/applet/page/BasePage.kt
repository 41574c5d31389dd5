package com.syvonix.lib.applet.page

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.report.model.PageEventInfo
import com.syvonix.lib.applet.modules.ext.snapshot
import com.syvonix.lib.applet.service.JSEngineView
import org.json.JSONObject

/** A page of an applet: the view that holds its [PageCore]. */
abstract class BasePage(context: Context) : FrameLayout(context), PageCore.OnPageLoadListener {
    lateinit var pageCore: PageCore

    /** Where the page stands in its host's stack; set by the applet's page constructor. */
    var host: Host? = null
        private set
    var pagePath: String = ""
        private set
    var webApisManager: ApisManager? = null
        private set
    var appService: JSEngineView? = null
        private set

    /** The page's frame, the frame its web view sits in and the frame laid over it. */
    lateinit var pageLayout: ViewGroup
    lateinit var webLayout: ViewGroup
    lateinit var coverLayout: ViewGroup

    /** Whether a swipe from the edge may take the page back. */
    var isGestureEnabled = true
        private set

    /** The page this one was opened from; an empty referrer for the applet's first page. */
    var referrer: PageReferrer? = null

    /** The page's info for the reports: [path] and its web view's id. */
    fun getPageInfo(path: String): PageEventInfo = PageEventInfo(path, pageCore.pageWebView.getViewId().toString())

    /** Told when the page has loaded (the page stack waits for it). */
    var onLoaded: (() -> Unit)? = null

    constructor(activity: FragmentActivity, host: Host, pagePath: String, webApisManager: ApisManager,
                appService: JSEngineView) : this(activity) {
        this.host = host
        this.pagePath = pagePath
        this.webApisManager = webApisManager
        this.appService = appService
    }

    /** Whether the page is the one shown on top of its stack. */
    open fun isActive(): Boolean = host?.getPageManager()?.getCurrentPage() === this

    /** Scrolls the page to [scrollTop] pixels (or to the element [scrollId]) over [duration] ms. */
    open fun scrollTo(scrollTop: Int, duration: Int, scrollId: String) {
        pageCore.publishEvent("onPageScrollTo",
            JSONObject().put("scrollTop", scrollTop).put("duration", duration).put("selector", scrollId).toString())
    }

    /** The page's web view drawn to a bitmap: all of it where [whole], else what shows; null where it cannot be drawn. */
    fun captureBitmap(whole: Boolean): Bitmap? = pageCore.pageWebView.snapshot(whole)

    /** Shows [view] as the page's content. */
    fun setContentView(view: View) {
        if (view.parent == null) addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setEnableGesture(enabled: Boolean) {
        isGestureEnabled = enabled
    }

    /** The page came on top of its stack again. */
    open fun onShow() {
        visibility = View.VISIBLE
        pageCore.pageWebView.onResume()
    }

    /** Another page covers this one. */
    open fun onHide() {
        pageCore.pageWebView.onPause()
    }

    /** Tells the applet's service that the page was shown or hidden ([event]). */
    fun notifyPageEvent(event: String) {
        host?.sendToServiceJSBridge("onPageEvent",
            JSONObject().put("event", event).put("path", pagePath).toString(), pageCore.pageWebView.getViewId())
    }

    override fun onPageLoaded(url: String?) {
        onLoaded?.invoke()
    }
}

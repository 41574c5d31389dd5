package com.syvonix.lib.applet.main.offlineweb

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.saveAsPng
import com.syvonix.lib.applet.modules.ext.snapshot
import com.syvonix.lib.applet.webview.WebView
import java.io.File

/**
 * An offline-web applet: a web site from its package shown in one web view, in place of the page
 * stack. Its path is the page the web view shows, relative to the package.
 */
class AppletView(private val host: Host, val apisManager: ApisManager) {

    private val container = WebViewContainer(host.activity, host)

    val view: View get() = container

    fun getWebViewContainer(): WebViewContainer? = container

    /** Loads the applet's start page, else its root page. */
    fun init() {
        val path = host.finAppInfo.startParams?.pageURL.takeUnless { it.isNullOrEmpty() } ?: host.appConfig.rootPath
        container.getWebView().loadUrl(host.getAppletLoader().getPageUrl(path))
    }

    fun refresh() = container.getWebView().reload()

    /** The page shown as the page last told it (its report events), else as a path in the package, or null for a page outside it. */
    var pagePath: String? = null
        get() = field ?: container.getWebView().getUrl()?.let { url ->
            val base = host.getAppletLoader().getPageUrl("")
            if (url.startsWith(base)) url.removePrefix(base) else null
        }

    /** The page's id as the page told it, else its web view's. */
    var pageId: String? = null
        get() = field ?: container.getWebView().getViewId().toString()

    /** When the page last told it showed (ms). */
    var pageShowTime: Long = 0

    /** The page as a PNG file's path; [whole] draws all of it, else what shows. */
    fun getSnapshot(whole: Boolean): String? =
        container.getWebView().snapshot(whole).saveAsPng(File(host.activity.cacheDir, "offline_web_snapshot.png"))

    /** Stops the page's loading and scripts. */
    fun release() {
        container.getWebView().stopLoading()
        container.getWebView().pauseTimers()
    }

    fun destroy() = container.getWebView().destroy()

    /** The frame that holds the applet's web view. */
    @SuppressLint("ViewConstructor")
    class WebViewContainer(context: Context, host: Host) : FrameLayout(context) {

        private val webView = object : WebView(context, host.finAppConfig, false, host.finAppInfo) {}

        init {
            addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        fun getWebView(): WebView = webView
    }
}

package com.syvonix.lib.applet.main.host

import android.content.ContextWrapper
import android.webkit.WebView
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.performance.PerformanceManagerImpl
import com.syvonix.lib.applet.sdk.api.IAppletPerformanceManager

/** The application context of one host, with the managers its applet shares. */
class AppContext(host: Host) : ContextWrapper(host.activity.applicationContext) {

    private val performances: IAppletPerformanceManager by lazy { PerformanceManagerImpl(host) }
    private val webViews by lazy { WebViewManager(host) }

    fun getPerformanceManager() = performances

    fun getWebViewManager() = webViews

    /** Keeps a web view made ahead of the applet's next page. */
    class WebViewManager(private val host: Host) {

        @Volatile
        private var preloaded: WebView? = null

        fun preloadWebView(finAppInfo: FinAppInfo, from: String) {
            host.activity.runOnUiThread { if (preloaded == null) preloaded = WebView(host.activity) }
        }
    }
}

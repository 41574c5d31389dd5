// Stand-in for Capacitor's Bridge (com.capacitorjs:core): loads the configured app into its web view; no plugin calls cross it here.
package com.getcapacitor

import android.content.Context
import android.webkit.WebView

/** Members keep the names the glue calls: K web view, N load, H0 loaded, l0/k0/e0 start/resume/destroy; Builder b add plugins, e config, g web view, c create. */
class Bridge private constructor(private val webView: WebView, private val config: CapConfig?) {
    private var loaded = false

    fun K(): WebView = webView

    fun N() {
        config?.let { webView.loadUrl(it.serverUrl + it.startPath) }
        loaded = config != null
    }

    fun H0() = loaded

    fun l0() {}

    fun k0() {}

    fun e0() {
        webView.destroy()
    }

    class Builder(private val context: Context) {
        private var config: CapConfig? = null
        private var webView: WebView? = null

        /** No page calls plugins here, so none is kept. */
        fun b(plugins: List<*>) = this

        fun e(config: CapConfig?) = apply { this.config = config }

        fun g(webView: WebView) = apply { this.webView = webView }

        fun c() = Bridge(webView ?: CapacitorWebView(context, null), config)
    }
}

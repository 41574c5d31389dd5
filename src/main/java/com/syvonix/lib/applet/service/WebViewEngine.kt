package com.syvonix.lib.applet.service

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.utils.StorageUtil

/**
 * The service in a hidden system web view: a blank page from the applet's folder that the service scripts run in;
 * they reach the SDK through the [ServiceBridge] it holds. Packages asked for before the page has loaded run once it
 * has.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class WebViewEngine(private val engineView: JSEngineView) : IJSEngine {

    private val host = engineView.host
    private var webView: WebView? = null
    private var destroyed = false
    private val waiting = ArrayList<ServiceInjectPackageJSRecord>()

    override fun start() {
        val view = WebView(host.activity)
        view.settings.javaScriptEnabled = true
        view.addJavascriptInterface(ServiceBridge(engineView), ServiceBridge.NAME)
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (url != BLANK) onServiceLoaded()
            }

            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
                FLog.e(TAG, "the service's web view process is gone")
                destroyed = true
                return true
            }
        }
        view.visibility = View.GONE
        engineView.addView(view, ViewGroup.LayoutParams(0, 0))
        webView = view
        load(view)
    }

    private fun load(view: WebView) {
        val info = host.finAppInfo
        val dir = StorageUtil.getMiniAppSourceDir(host.activity, info.finStoreConfig.storeName, info.frameworkVersion, info.appId)
        view.loadDataWithBaseURL("file://${dir.absolutePath}/", SERVICE_HTML, "text/html", "UTF-8", null)
    }

    private fun onServiceLoaded() {
        host.controller().serviceStatus().ready()
        val records = waiting.toList()
        waiting.clear()
        records.forEach { inject(it) }
    }

    override fun executeJavaScript(script: String, valueCallback: ValueCallback<String>?) {
        webView?.evaluateJavascript(script, valueCallback)
    }

    override fun readFile(path: String): String = readAppletFile(host, path)

    override fun loadPackages(packages: List<Package>, valueCallback: ValueCallback<String>) {
        val record = ServiceInjectPackageJSRecord(packages.joinToString(",") { it.root }, packageServiceScripts(packages), valueCallback)
        when {
            host.controller().serviceStatus().isReady -> inject(record)
            record !in waiting -> waiting += record
        }
    }

    private fun inject(record: ServiceInjectPackageJSRecord) {
        record.packageJSs.forEach { executeJavaScript(readFile(it), null) }
        executeJavaScript("true", record.valueCallback)
    }

    override fun reset() {
        waiting.clear()
        webView?.let { load(it) }
    }

    fun stop() {
        webView?.stopLoading()
    }

    /** The service's page is left: its scripts stop; the web view stays for a reset. */
    override fun release() {
        waiting.clear()
        webView?.loadUrl(BLANK)
    }

    override fun destroy() {
        destroyed = true
        waiting.clear()
        webView?.let {
            engineView.removeView(it)
            it.destroy()
        }
        webView = null
    }

    override fun needsRecreate(): Boolean = destroyed

    override fun doOnReady(action: () -> Unit) = host.controller().serviceStatus().doOnReady(action)

    override fun isAttachedToPage(): Boolean = engineView.parent != null

    companion object {
        private const val TAG = "WebViewEngine"
        private const val BLANK = "about:blank"
        private const val SERVICE_HTML = "<!DOCTYPE html><html><head></head><body></body></html>"
    }
}

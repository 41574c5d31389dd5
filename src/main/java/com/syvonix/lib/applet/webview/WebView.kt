/*
 * An abstract FrameLayout that wraps an IWebView built by WebViewFactory and delegates IWebView
 * calls to it. The X5 choice comes from TbsChecker, using the config and app-info disable flags.
 * On construction the inner view is added to fill the layout, and debugging is enabled when the
 * config is in debug mode. The companion holds process-wide engine settings: the data directory
 * suffix and a cached debugging flag.
 */
package com.syvonix.lib.applet.webview

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.log.FLog

/**
 * The default webView argument is evaluated once per construction, so each instance keeps the
 * engine chosen at that moment unless a caller supplies its own.
 */
@SuppressLint("ViewConstructor")
abstract class WebView(
    context: Context,
    finAppConfig: FinAppConfig,
    private val forShowComponent: Boolean,
    private val finAppInfo: FinAppInfo?,
    private val webView: IWebView = WebViewFactory.create(
        context,
        TbsChecker.canUseTbsWithX5(context, finAppConfig.isDisableTbs(), finAppInfo?.isDisableTbs()),
        finAppConfig,
        forShowComponent,
        finAppInfo
    )
) : FrameLayout(context), IWebView by webView {

    init {
        // This runs in init after the delegate parameter is set, so getWebView() already returns
        // the inner view.
        initWebView()
        if (finAppConfig.isDebugMode()) {
            setDebugging(true)
        }
    }

    fun getFinAppInfo(): FinAppInfo? = finAppInfo

    /** Runs [script] on the page, with no answer awaited. */
    fun evaluate(script: String) = executeJavaScript(script, null)

    fun getForShowComponent(): Boolean = forShowComponent

    private fun initWebView() {
        // -1 is MATCH_PARENT, so the inner view fills this layout in both directions.
        addView(getWebView(), -1, -1)
    }

    companion object {

        /**
         * This is null until the first setDebugging call, so that first call always applies,
         * whatever its value.
         */
        private var setDebuggingEnabled :Boolean? = null

        fun setDirectorySuffix(useSystemCore: Boolean, suffix: String) {
            // useSystemCore forces the platform WebView even when the X5 SDK classes are present.
            if (!useSystemCore && TbsChecker.isTbsAvailable()) {
                // 首先尝试使用 X5 WebView.setDataDirectorySuffix
                try {
                    com.tencent.smtt.sdk.WebView.setDataDirectorySuffix(suffix)
                } catch (e: Exception) {
                    // 如果失败，则使用系统 WebView 进行设置
                    FLog.w("WebView", "setDataDirectorySuffix error", e)
                    // The fallback sets the suffix on the platform WebView, so at least that
                    // engine gets it.
                    android.webkit.WebView.setDataDirectorySuffix(suffix)
                }
            } else {
                android.webkit.WebView.setDataDirectorySuffix(suffix)
            }
        }

        fun setDebugging(enabled: Boolean) {
            // A repeat call with the value already applied returns here without touching either
            // engine.
            if (setDebuggingEnabled == enabled) return
            setDebuggingEnabled = enabled
            // The engine is picked by SDK presence alone, not by canUseTbsWithX5, so the X5 call
            // is made whenever its class loads.
            if (TbsChecker.isTbsAvailable()) {
                com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(enabled)
            } else {
                android.webkit.WebView.setWebContentsDebuggingEnabled(enabled)
            }
        }

    }
}

package com.syvonix.lib.applet.webview

import android.content.Context
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo

/** Makes the engine a WebView wraps: X5 where TbsChecker allows it, else the system WebView. */
object WebViewFactory {

    @Suppress("UNUSED_PARAMETER")
    fun create(
        context: Context,
        useX5: Boolean,
        finAppConfig: FinAppConfig,
        forShowComponent: Boolean,
        finAppInfo: FinAppInfo?
    ): IWebView = if (useX5) X5WebView(context) else SystemWebView(context)
}

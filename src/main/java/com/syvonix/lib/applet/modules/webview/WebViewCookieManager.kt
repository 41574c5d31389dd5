package com.syvonix.lib.applet.modules.webview

import android.webkit.CookieManager
import android.webkit.ValueCallback

/** The cookies of the applets' web views. */
class WebViewCookieManager {

    /** Clears every cookie; the callback is told whether any was removed. */
    fun removeAllCookies(callback: ValueCallback<Boolean>?) {
        CookieManager.getInstance().removeAllCookies(callback)
    }
}

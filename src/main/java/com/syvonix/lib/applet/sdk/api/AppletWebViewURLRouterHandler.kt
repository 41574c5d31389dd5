/*
 * Router-change hook that gets a WebView URL with its blocked flag and page path; the default
 * returns false.
 */
package com.syvonix.lib.applet.sdk.api

import android.app.Activity
import com.syvonix.lib.applet.client.FinAppInfo

open class AppletWebViewURLRouterHandler {

    open fun onWebViewURLRouterChangeEvent(activity: Activity, appInfo: FinAppInfo, url: String, isBlocked: Boolean, pagePath: String): Boolean{
        return false
    }

}

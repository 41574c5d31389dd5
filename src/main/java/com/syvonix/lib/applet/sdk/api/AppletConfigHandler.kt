/*
 * Overridable defaults: getJSSDKConfig never invokes its callback, and getWebViewCookie returns
 * null.
 */
package com.syvonix.lib.applet.sdk.api

import org.json.JSONObject

open class AppletConfigHandler {
    open fun getJSSDKConfig(json: JSONObject, callback: IAppletHandler.IAppletCallback) {
    }
    open fun getWebViewCookie(appId: String): Map<String, String>? {
        return null
    }
}

/*
 * URL-loading gate whose default approves every URL by calling onResult(true) synchronously; a
 * companion factory builds a subclass reflectively.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo

open class AppletWebViewLoadHandler {

    open fun webviewCanLoadUrl(context: Context, appInfo: FinAppInfo, url: String, callback: UrlCanLoadCallback) {
        callback.onResult(true)
    }

    interface UrlCanLoadCallback {
        fun onResult(canLoad: Boolean)
    }

    companion object {
        /**
         * A null name returns null directly. An unknown class, a missing no-arg constructor or a
         * class that is not an AppletWebViewLoadHandler throws, is printed, and gives null.
         */
        fun getInstance(className: String?): AppletWebViewLoadHandler? {
            return if (className != null) {
                try {
                    val clazz: Class<*> = Class.forName(className)
                    clazz.newInstance() as AppletWebViewLoadHandler
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }
    }
}

/*
 * Authorization hook whose default denies at once by calling allowAuthorization(false)
 * synchronously on the caller's thread.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context

open class AppletTraceHandler {
    open fun requestUserAuthorization(context: Context, appId: String, callback: Callback) {
        callback.allowAuthorization(false)
    }

    interface Callback {
        fun allowAuthorization(allow: Boolean)
    }
}

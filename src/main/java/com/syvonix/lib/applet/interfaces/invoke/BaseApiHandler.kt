/*
 * Parses the raw parameter string into T with parseParams, then passes it to onInvokeSync or
 * onInvokeAsync. Both entry points are final, so subclasses supply only the parsing and the typed
 * handlers.
 */
package com.syvonix.lib.applet.interfaces.invoke

import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONException

abstract class BaseApiHandler<T> : ApiHandler {

    abstract fun parseParams(params: String): T

    @Throws(JSONException::class)
    open fun onInvokeSync(event: String, params: T): String? {
        return null
    }

    open fun onInvokeAsync(event: String, params: T, callback: ICallback) {
        TODO("onInvokeAsync NOT implemented, You can see this error when onInvokeSync returned null for $event event")
    }

    final override fun invokeAsync(event: String, params: String, callback: ICallback) {
        onInvokeAsync(event, parseParams(params), callback)
    }

    @Throws(JSONException::class)
    final override fun invokeSync(event: String, params: String): String? {
        return onInvokeSync(event, parseParams(params))
    }
}

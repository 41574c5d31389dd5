/*
 * A handler answers events synchronously; an async call throws UnsupportedOperationException
 * naming the event unless the handler overrides invokeAsync.
 */
package com.syvonix.lib.applet.interfaces.invoke

import com.syvonix.lib.applet.interfaces.ICallback

/**
 * Handles one or more events for [ApiDispatcher].
 */
interface ApiHandler {

    fun invokeSync(event: String, params: String): String?

    fun invokeAsync(event: String, params: String, callback: ICallback) {
        throw UnsupportedOperationException("$event has no async form")
    }
}

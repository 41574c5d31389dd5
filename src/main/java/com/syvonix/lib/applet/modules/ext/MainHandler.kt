/*
 * Hands out one main-looper Handler to all callers.
 */
package com.syvonix.lib.applet.modules.ext

import android.os.Handler
import android.os.Looper

/** The main thread's handler. */
object MainHandler {

    /**
     * by lazy synchronizes by default, so threads calling at the same time still share one
     * Handler.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun get(): Handler = handler
}

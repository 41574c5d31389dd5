/*
 * Hands out the main thread's handler from MainHandler; runOnUiThread posts the action to it, so
 * it runs later even when called on the main thread.
 */
package com.syvonix.lib.applet.utils

import android.os.Handler
import com.syvonix.lib.applet.modules.ext.MainHandler

/** The main thread's handler. */
object MainThreadHandler {

    @JvmStatic
    fun get(): Handler = MainHandler.get()

    @JvmStatic
    fun getHandler(): Handler = MainHandler.get()

    @JvmStatic
    fun runOnUiThread(action: () -> Unit) {
        MainHandler.get().post(action)
    }
}

/** The main thread's handler. */
val mainHandler: Handler
    get() = MainHandler.get()

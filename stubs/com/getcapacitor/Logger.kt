// Stand-in for Capacitor's Logger (com.capacitorjs:core); a: debug, e: error.
package com.getcapacitor

import android.util.Log

object Logger {
    @JvmStatic
    fun a(message: String) = Log.d("Capacitor", message)

    @JvmStatic
    fun e(message: String, e: Throwable?) = Log.e("Capacitor", message, e)
}

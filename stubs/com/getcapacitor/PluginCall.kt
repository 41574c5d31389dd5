// Stand-in for Capacitor's PluginCall (com.capacitorjs:core); g: the call's data, w: resolve. No web page waits on it here, so a result is only logged.
package com.getcapacitor

import android.util.Log

class PluginCall(private val data: JSObject) {
    fun getString(key: String): String? = if (data.has(key)) data.getString(key) else null

    fun g(): JSObject = data

    fun w(result: JSObject) {
        Log.d("Capacitor", "resolved: $result")
    }
}

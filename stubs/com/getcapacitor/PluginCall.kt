// Stand-in for Capacitor's PluginCall (com.capacitorjs:core); g: the call's data, w: resolve. The result goes to
// onResult, the page's side of the call.
package com.getcapacitor

import android.util.Log

class PluginCall(private val data: JSObject, private val onResult: (JSObject) -> Unit = {}) {
    fun getString(key: String): String? = if (data.has(key)) data.getString(key) else null

    fun g(): JSObject = data

    fun w(result: JSObject) {
        Log.d("Capacitor", "resolved: $result")
        onResult(result)
    }
}

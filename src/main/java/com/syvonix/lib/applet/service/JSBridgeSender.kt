package com.syvonix.lib.applet.service

import android.webkit.ValueCallback

/** Runs a script on the applet's JS side; its result, if asked for, comes back through the callback. */
interface JSBridgeSender {

    fun executeJavaScript(script: String, valueCallback: ValueCallback<String>?)
}

package com.syvonix.lib.applet.webview

/** An engine's HTTP authentication challenge; cancel fails it. */
interface HttpAuthHandler {
    fun cancel()
}

package com.syvonix.lib.applet.webview

/** An engine's SSL certificate error; cancel aborts the load. */
interface SslErrorHandler {
    fun cancel()
}

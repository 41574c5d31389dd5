package com.syvonix.lib.applet.webview

/** A failed resource load, with the engine's error code (see WebViewClient.ERROR_*) and description. */
class WebResourceError(val errorCode: Int, val description: CharSequence?)

package com.syvonix.lib.applet.webview

/** The answer to a page's JavaScript dialog, whichever engine asked. */
interface JsResult {
    fun confirm()
    fun cancel()
}

/** The answer to a prompt() dialog: confirm with the text typed. */
interface JsPromptResult : JsResult {
    fun confirm(result: String?)
}

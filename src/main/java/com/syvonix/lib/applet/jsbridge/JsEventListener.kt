package com.syvonix.lib.applet.jsbridge

import com.syvonix.lib.applet.interfaces.ICallback

/** Takes an event (name, JSON params) that the page's JS side handles; its answer goes to [callback]. */
interface JsEventListener {

    fun dispatch(event: String, params: String, callback: ICallback)
}

package com.syvonix.lib.applet.ipc

/** The host app's process as an applet reaches it. */
interface FinAppAidlServer {

    /** The host app answers a request made with the applet's info. */
    fun request(finAppInfo: String, callback: FinAppCallback)
}

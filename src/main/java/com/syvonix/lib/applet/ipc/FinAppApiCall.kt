package com.syvonix.lib.applet.ipc

/** A call to the host app's process made before the host was connected to it. */
class FinAppApiCall(val apiName: String, val api: (IFinAppAidlServer) -> Unit)

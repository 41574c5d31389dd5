package com.syvonix.lib.applet.ipc

/** The process an applet runs in, as the host app's process names it in a call back. */
class FinAppProcess(val processId: Int, val appId: String)

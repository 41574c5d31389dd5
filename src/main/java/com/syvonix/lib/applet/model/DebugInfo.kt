package com.syvonix.lib.applet.model

/** What a debugging session of an applet is started with. */
data class DebugInfo(val url: String?, val token: String?)

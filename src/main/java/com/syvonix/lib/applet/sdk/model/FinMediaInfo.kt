package com.syvonix.lib.applet.sdk.model

/** A picture or video a user long-pressed in an applet. */
data class FinMediaInfo(val type: String?, val src: String?)

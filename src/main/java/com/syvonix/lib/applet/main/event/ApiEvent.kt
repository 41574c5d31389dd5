package com.syvonix.lib.applet.main.event

/**
 * An API call the host runs itself (a page navigation such as reLaunch): [params] is the call's
 * argument, [filter] decides whether it runs now or waits for the page stack's signal.
 */
class ApiEvent(
    val name: String,
    val params: String?,
    val fromWeb: Boolean,
    val fromNative: Boolean,
    val filter: ApiEventFilter? = null
)

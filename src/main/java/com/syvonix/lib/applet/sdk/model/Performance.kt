package com.syvonix.lib.applet.sdk.model

/**
 * A performance entry as the page reports it (times in ms); inner entries are the SDK's own and
 * are kept from the page's observers and queries.
 */
data class Performance(
    var entryType: String? = null,
    var name: String? = null,
    var startTime: Long? = null,
    var duration: Long? = null,
    var tag: String? = null,
    var referrerPageId: String? = null,
    var referrerPath: String? = null,
    var lazyLoadTime: Double? = null,
    var isInnerEntry: Boolean = false
)

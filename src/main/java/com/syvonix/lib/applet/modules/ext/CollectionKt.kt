package com.syvonix.lib.applet.modules.ext

/** Calls [notify] on each element of a snapshot, so an observer may remove itself meanwhile. */
inline fun <T> Collection<T>.notifyAll(notify: (T) -> Unit) = toList().forEach(notify)

/** True for no object or one without keys. */
fun org.json.JSONObject?.isNullOrEmpty() = this == null || length() == 0

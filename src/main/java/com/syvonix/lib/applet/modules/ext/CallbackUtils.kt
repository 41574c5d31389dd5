package com.syvonix.lib.applet.modules.ext

object CallbackUtils {

    /** Calls [action] on each callback of a snapshot, so a callback may remove itself meanwhile. */
    @JvmStatic
    fun <T> forEach(callbacks: Collection<T>, action: (T) -> Unit) = callbacks.notifyAll(action)
}

/*
 * Small helpers: a main-thread check, an unchecked cast, null-to-zero for Int, and a membership
 * test that is false for a null receiver.
 */
package com.syvonix.lib.applet.modules.ext

import android.os.Looper

inline fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

inline fun <T> Any.justAs() = this as T

fun Int?.orZero(): Int = this ?: 0

inline fun <T> T?.contains(vararg ts: T): Boolean {
    if (this == null) return false
    for (element in ts) {
        if (element == this)
            return true
    }
    return false
}

fun Int?.defaultIfNull(): Int = this ?: 0

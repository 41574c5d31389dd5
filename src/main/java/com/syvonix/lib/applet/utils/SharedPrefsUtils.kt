package com.syvonix.lib.applet.utils

import android.content.Context

object SharedPrefsUtils {

    /** Moves the entries of preferences file [from] into [to]; [from] is left empty. */
    @JvmStatic
    fun rename(context: Context, from: String, to: String) {
        if (from == to) return
        val old = context.getSharedPreferences(from, Context.MODE_PRIVATE)
        if (old.all.isEmpty()) return
        val editor = context.getSharedPreferences(to, Context.MODE_PRIVATE).edit()
        old.all.forEach { (key, value) -> editor.putString(key, value.toString()) }
        editor.apply()
        old.edit().clear().apply()
    }
}

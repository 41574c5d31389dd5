/*
 * Backs a delegated property with one key in the SDK's private preferences file, choosing the
 * typed getter or putter by the runtime type of the default or the value. Anything that is not a
 * Long, Int or Boolean is read and written as a string. The companion's rename moves all of one
 * preferences file's entries into another file.
 */
package com.syvonix.lib.applet.utils

import android.content.Context
import kotlin.reflect.KProperty

/** A value kept in the SDK's preferences under [key], read and written as a delegated property. */
class SharedPrefsUtils<T>(context: Context, private val key: String, private val default: T) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A null default has none of the checked types, so it takes the string branch and reads back
     * null when the key is absent.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Long -> prefs.getLong(key, default)
        is Int -> prefs.getInt(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        else -> prefs.getString(key, default as String?)
    } as T

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        prefs.edit().apply {
            when (value) {
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value as String?)
            }
        }.apply()
    }

    companion object {
        private const val PREFS_NAME = "fin_applet_prefs"

        /** Moves the entries of preferences file [from] into [to]; [from] is left empty. */
        @JvmStatic
        fun rename(context: Context, from: String, to: String) {
            if (from == to) return
            val old = context.getSharedPreferences(from, Context.MODE_PRIVATE)
            if (old.all.isEmpty()) return
            val editor = context.getSharedPreferences(to, Context.MODE_PRIVATE).edit()
            // Every value is stored as its toString text, so an Int 3 or a true lands in [to] as
            // the strings "3" and "true".
            old.all.forEach { (key, value) -> editor.putString(key, value.toString()) }
            editor.apply()
            old.edit().clear().apply()
        }
    }
}

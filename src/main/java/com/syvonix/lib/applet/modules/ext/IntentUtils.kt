package com.syvonix.lib.applet.modules.ext

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/** [intent] with [flags] added where [condition] holds. */
fun addFlagsIf(intent: Intent, flags: Int, condition: () -> Boolean): Intent =
    if (condition()) intent.addFlags(flags) else intent

/** An intent for [cls] with [params] as its extras; a null value puts no extra. */
fun createIntent(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
    Intent(context, cls).apply {
        params.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is String -> putExtra(key, value)
                is Boolean -> putExtra(key, value)
                is Int -> putExtra(key, value)
                is Parcelable -> putExtra(key, value)
                is Serializable -> putExtra(key, value)
                else -> throw IllegalArgumentException("extra $key of type ${value.javaClass.name}")
            }
        }
    }

package com.syvonix.lib.applet.modules.ext

import android.content.Intent

object IntentUtils {

    /** [intent] with [flags] added where [condition] holds. */
    @JvmStatic
    fun withFlags(intent: Intent, flags: Int, condition: () -> Boolean): Intent =
        if (condition()) intent.addFlags(flags) else intent
}

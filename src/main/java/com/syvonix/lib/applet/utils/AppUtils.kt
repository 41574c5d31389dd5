package com.syvonix.lib.applet.utils

import android.content.Context

object AppUtils {

    /** The host app's name as its launcher shows it. */
    @JvmStatic
    fun getAppName(context: Context): String? = context.getAppLabel()
}

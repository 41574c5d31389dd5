package com.syvonix.lib.applet.modules.ext

import android.content.Context

/** The SDK's text for [resId] in the context's language. */
fun Context.getLocalResString(resId: Int): String = getString(resId)

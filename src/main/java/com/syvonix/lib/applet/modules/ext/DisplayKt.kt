package com.syvonix.lib.applet.modules.ext

import android.content.Context

/** The display's height in pixels. */
fun Context.windowHeight(): Int = resources.displayMetrics.heightPixels

/** The display's width in pixels. */
fun Context.windowWidth(): Int = resources.displayMetrics.widthPixels

/** The screen's orientation, [android.content.res.Configuration.ORIENTATION_PORTRAIT] or landscape. */
fun Context.screenOrientation(): Int = resources.configuration.orientation

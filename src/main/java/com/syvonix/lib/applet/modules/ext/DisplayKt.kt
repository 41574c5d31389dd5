package com.syvonix.lib.applet.modules.ext

import android.content.Context

/** The display's height in pixels. */
fun Context.windowHeight(): Int = resources.displayMetrics.heightPixels

/** The display's width in pixels. */
fun Context.windowWidth(): Int = resources.displayMetrics.widthPixels

/** The screen's orientation, [android.content.res.Configuration.ORIENTATION_PORTRAIT] or landscape. */
fun Context.screenOrientation(): Int = resources.configuration.orientation

/** The screen's width in pixels, in its present orientation. */
val Context.screenWidth: Int get() = resources.displayMetrics.widthPixels

/** The screen's height in pixels, in its present orientation. */
val Context.screenHeight: Int get() = resources.displayMetrics.heightPixels

private fun Context.uiModeType() = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK

fun Context.isTelevision(): Boolean = uiModeType() == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION

fun Context.isCar(): Boolean = uiModeType() == android.content.res.Configuration.UI_MODE_TYPE_CAR

/** A screen at least 600dp wide on its shorter side. */
fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

package com.fentavio.peltedor.util

import android.content.res.Resources
import android.graphics.Rect

/** The screen's size in pixels, which the stories' views scale with. */
object ScreenUtils {
    fun getScreenSize(): Rect = Resources.getSystem().displayMetrics.let { Rect(0, 0, it.widthPixels, it.heightPixels) }

    fun getScreenBounds(): Rect = getScreenSize()
}

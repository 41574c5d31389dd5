package com.syvonix.lib.applet.modules.imageloader

import android.graphics.Bitmap

/** Told when an image [ImageLoader] loads is ready, or could not be had. */
interface BitmapCallback {

    fun onLoadSuccess(bitmap: Bitmap)

    fun onLoadFailure()
}

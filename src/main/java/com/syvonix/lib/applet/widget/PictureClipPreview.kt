package com.syvonix.lib.applet.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView

/** The image editor's preview: the picture whole, fitted to the view. */
class PictureClipPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setBitmapResource(bitmap: Bitmap) = setImageBitmap(bitmap)

    /** Shows the picture fitted again. */
    fun reset() {
        scaleType = ScaleType.FIT_CENTER
    }
}

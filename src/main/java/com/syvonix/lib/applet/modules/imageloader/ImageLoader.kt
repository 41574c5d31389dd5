package com.syvonix.lib.applet.modules.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.lib.applet.client.FinAppInfo

/** Loads an applet's images (a web address or a file path) as bitmaps. */
class ImageLoader private constructor(private val context: Context) {

    /** Loads [url] for the applet [finAppInfo]; a missing address fails at once. */
    @JvmOverloads
    fun load(url: String?, finAppInfo: FinAppInfo? = null, callback: BitmapCallback) {
        if (url.isNullOrEmpty()) {
            callback.onLoadFailure()
            return
        }
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback.onLoadSuccess(resource)
            override fun onLoadFailed(errorDrawable: Drawable?) = callback.onLoadFailure()
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    companion object {
        @JvmStatic
        fun get(context: Context): ImageLoader = ImageLoader(context.applicationContext)
    }
}

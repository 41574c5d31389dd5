package com.syvonix.lib.applet.modules.imageloader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Shows the image at url (a web address or a file path) in imageView. */
fun loadImage(context: Context, imageView: ImageView, url: String?) {
    Glide.with(context).load(url).into(imageView)
}

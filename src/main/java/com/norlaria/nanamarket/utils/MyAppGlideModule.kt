/*
 * Glide module that limits Glide's own logging to error-level messages for every image load in the
 * app.
 */
package com.norlaria.nanamarket.utils

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(android.util.Log.ERROR)
    }
}

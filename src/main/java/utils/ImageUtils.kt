package utils

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norlaria.nanamarket.R

object ImageUtils {
    /** A round avatar; without a picture the placeholder shows. */
    @JvmStatic
    fun loadImage(activity: Activity, uri: Uri?, view: ImageView) {
        if (activity.isDestroyed) return
        Glide.with(activity).load(uri).placeholder(R.drawable.itemdef).circleCrop().into(view)
    }
}

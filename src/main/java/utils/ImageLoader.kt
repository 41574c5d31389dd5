/*
 * Loads order pictures with Glide, bound to the given context, passing each URI as a string and
 * drawing it straight into the given view.
 */
package utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.net.URI

/** Loads the order screens' pictures into their views. */
object ImageLoader {
    /**
     * The staff photo is cropped to a circle, and a null url is passed on to Glide as null.
     */
    fun loadStaffPhoto(context: Context, url: URI?, view: ImageView) {
        Glide.with(context).load(url?.toString()).circleCrop().into(view)
    }

    fun loadStoreLogo(context: Context, url: URI, view: ImageView) {
        Glide.with(context).load(url.toString()).into(view)
    }
}

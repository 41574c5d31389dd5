/*
 * A Glide listener reports the image's height divided by its width to a callback, or null when the
 * load fails.
 */
package listener

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Hears a loaded image's height over width (null when it did not load). */
class AspectRatioListener(private val onRatio: (Float?) -> Unit) : RequestListener<Bitmap> {
    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // A 1080 by 1920 bitmap gives 1920/1080, about 1.78; the float division keeps the
        // fraction.
        onRatio(resource.height.toFloat() / resource.width)
        // Returning false lets Glide still set the image on its target.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        onRatio(null)
        // Returning false lets the target handle the failure as usual.
        return false
    }
}

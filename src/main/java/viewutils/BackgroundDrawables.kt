package viewutils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

object BackgroundDrawables {
    /** A box of [color] with corners of [radius] px. */
    fun createRounded(view: View, color: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}

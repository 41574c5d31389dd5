package widget

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View

/** A box of [color] with corners of [radius] px and a [borderWidth] px border of [borderColor], [inset] px inside the view. */
fun createBorderDrawable(view: View, color: Int, radius: Float, borderColor: Int, borderWidth: Int, inset: Int): Drawable =
    InsetDrawable(GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
        setStroke(borderWidth, borderColor)
    }, inset)

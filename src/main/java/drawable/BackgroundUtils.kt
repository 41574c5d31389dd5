/*
 * Gives a view a background with a fill color, rounded corners and a border by forwarding to
 * createBorderDrawable with 0 as its last argument.
 */
package drawable

import android.graphics.drawable.Drawable
import android.view.View
import widget.createBorderDrawable

object BackgroundUtils {
    fun createDrawable(view: View, color: Int, cornerRadius: Float, borderColor: Int, strokeWidth: Int): Drawable =
        createBorderDrawable(view, color, cornerRadius, borderColor, strokeWidth, 0)
}

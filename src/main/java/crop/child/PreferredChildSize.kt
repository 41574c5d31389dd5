/*
 * Holds three sizing values for a crop: a rectangle and two sizes.
 */
package crop.child

import android.graphics.Rect
import android.util.Size

internal data class PreferredChildSize(
    val cropRectBeforeScaling: Rect,
    val childSizeToScale: Size,
    val originalSelectedChildSize: Size
)

/*
 * Skips sizes of zero or less, so the provider's -1 leaves textSize unchanged.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas

internal object FontSizeSetter : (Canvas, MyPaint, Float) -> Unit {
    override fun invoke(canvas: Canvas, paint: MyPaint, f: Float) {
        if (f > 0) paint.textSize = f
    }
}

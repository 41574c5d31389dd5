/*
 * Unlike FontSizeSetter, this applies any value, including zero, negative or NaN.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas

internal object TextSizeSetter : (Canvas, MyPaint, Float) -> Unit {
    override fun invoke(canvas: Canvas, paint: MyPaint, f: Float) {
        paint.textSize = f
    }
}

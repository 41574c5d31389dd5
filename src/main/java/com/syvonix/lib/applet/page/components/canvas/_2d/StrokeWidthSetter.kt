/*
 * Assigns the width directly, so NaN or negative values are not filtered here.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas

internal object StrokeWidthSetter : (Canvas, MyPaint, Float) -> Unit {
    override fun invoke(canvas: Canvas, paint: MyPaint, f: Float) {
        paint.strokeWidth = f
    }
}

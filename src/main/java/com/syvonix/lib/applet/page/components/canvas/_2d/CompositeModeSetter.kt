/*
 * Draw callback that stores the provided Xfermode on the paint, so it affects the draws that
 * follow on that paint.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas
import android.graphics.PorterDuffXfermode

internal object CompositeModeSetter : (Canvas, MyPaint, PorterDuffXfermode) -> Unit {
    override fun invoke(canvas: Canvas, paint: MyPaint, mode: PorterDuffXfermode) {
        paint.xfermode = mode
    }
}

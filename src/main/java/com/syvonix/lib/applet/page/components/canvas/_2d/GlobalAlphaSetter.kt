/*
 * Stores the int on MyPaint.globalAlpha as given, with no range check here.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas

internal object GlobalAlphaSetter : (Canvas, MyPaint, Int) -> Unit {
    override fun invoke(canvas: Canvas, paint: MyPaint, i: Int) {
        paint.globalAlpha = i
    }
}

/*
 * Stores the baseline string on MyPaint unchanged, without checking it against known values.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas

internal object TextBaselineSetter : (Canvas, MyPaint, String) -> Unit {
    override fun invoke(canvas: Canvas, paint: MyPaint, t: String) {
        paint.textBaseline = t
    }
}

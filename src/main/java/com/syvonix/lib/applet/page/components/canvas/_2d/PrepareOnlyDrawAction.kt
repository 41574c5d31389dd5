/*
 * Wraps a lambda as an OnDrawAction: onPrepare hands the paint to that lambda, while onCreate,
 * onDraw and onRecycle do nothing.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas
import com.syvonix.lib.applet.page.components.canvas._2d.step.OnDrawAction

/**
 * 需要准备，但不绘制的Action
 */
internal class PrepareOnlyDrawAction(
        private val onPrepare: (MyPaint) -> Unit
) : OnDrawAction {
    override fun onPrepare(paint: MyPaint) {
        onPrepare.invoke(paint)
    }

    override fun onCreate(paint: MyPaint) {
    }

    override fun onDraw(canvas: Canvas, paint: MyPaint) {
    }

    override fun onRecycle() {
    }
}

package com.syvonix.lib.applet.page.components.canvas._2d

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.syvonix.lib.applet.page.components.canvas.ICanvas

/** A page's 2D canvas: a view tagged with its canvas id that shows what its context draws. */
@SuppressLint("ViewConstructor")
class Canvas2DView(context: Context, override val canvasId: String) : View(context), ICanvas {

    val canvasContext = Canvas2DContext(context, this)

    init {
        tag = canvasId
    }

    override val widthPx get() = width
    override val heightPx get() = height
    override val widthDp get() = width / resources.displayMetrics.density
    override val heightDp get() = height / resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(canvasContext.render(), 0f, 0f, null)
    }
}

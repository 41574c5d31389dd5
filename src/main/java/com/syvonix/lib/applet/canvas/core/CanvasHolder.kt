/*
 * Holds an offscreen canvas whose pixel size equals its logical size, so both densities are 1. Its
 * HolderContext passes call lists, pixel reads and text measuring to one Canvas2DContext drawing
 * on this holder, and turns a failed draw into a message rather than an exception.
 */
package com.syvonix.lib.applet.canvas.core

import android.content.Context
import com.syvonix.lib.applet.page.components.canvas.ICanvas
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext
import org.json.JSONArray
import org.json.JSONObject

/** An offscreen canvas: one pixel per unit of its logical size, drawn when read. */
class CanvasHolder(context: Context, override val canvasId: String, width: Int, height: Int) : ICanvas {

    val logicSize = Canvas2DContext.SizeF(width.toFloat(), height.toFloat())
    val densityX = 1f
    val densityY = 1f
    override val widthPx = width
    override val heightPx = height
    override val widthDp = width.toFloat()
    override val heightDp = height.toFloat()

    /**
     * Declared after the size fields, so they are set when Canvas2DContext receives this holder.
     */
    val canvasContext = HolderContext(Canvas2DContext(context, this))

    override fun invalidate() {
    }

    class TextMetrics(val width: Float)

    class HolderContext(private val context2D: Canvas2DContext) {

        /** Draws a call list ({"actions", "reserve"}); the error's message, or null when drawn. */
        fun draw(param: JSONObject): String? = try {
            context2D.newDrawEvent(param.optJSONArray("actions") ?: JSONArray(), param.optBoolean("reserve", false))
            null
        } catch (e: Exception) {
            // A message-less exception gives its class name, so a failure never returns null.
            e.message ?: e.javaClass.name
        }

        fun getImageData(x: Int, y: Int, width: Int, height: Int) = context2D.getImageData(x, y, width, height)

        fun measureText(text: String) = TextMetrics(context2D.measureText(text))
    }
}

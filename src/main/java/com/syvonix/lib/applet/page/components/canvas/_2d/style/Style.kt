/*
 * Turns a JSON style into either a solid colour or a clamped linear or radial gradient shader.
 * applyTo writes both the colour and the shader onto the fill or stroke paint that MyPaint gives.
 * A gradient with fewer than two stops falls back to a solid colour, since a gradient needs two
 * colours.
 */
package com.syvonix.lib.applet.page.components.canvas._2d.style

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext
import com.syvonix.lib.applet.page.components.canvas._2d.MyPaint
import org.json.JSONArray

/**
 * A fill or stroke style: ["normal", [r, g, b, a]], ["linear", [x0, y0, x1, y1], stops] or
 * ["radial", [x, y, r], stops], each stop [offset, [r, g, b, a]] (components 0..255).
 */
class Style private constructor(private val color: Int, private var shader: Shader?) {

    fun setFillStyle(context: Context, paint: MyPaint) = applyTo(paint.fillStyleTarget())

    fun setStrokeStyle(context: Context, paint: MyPaint) = applyTo(paint.strokeStyleTarget())

    /**
     * Colour and shader are set together, so a solid style clears any gradient left on the paint.
     * A gradient sets opaque black, so the paint's alpha stays full under the shader.
     */
    private fun applyTo(paint: Paint) {
        paint.color = color
        paint.shader = shader
    }

    /**
     * Drops the shader, so a later applyTo sets only the colour.
     */
    fun recycle() {
        shader = null
    }

    companion object {
        fun create(canvas2DContext: Canvas2DContext, data: JSONArray): Style {
            val stops = data.optJSONArray(2) ?: JSONArray()
            // A stop that is not an array gets offset 0 and, through colorOf(null), the colour
            // black.
            val offsets = FloatArray(stops.length()) { stops.optJSONArray(it)?.optDouble(0)?.toFloat() ?: 0f }
            val colors = IntArray(stops.length()) { colorOf(stops.optJSONArray(it)?.optJSONArray(1)) }
            val at = data.optJSONArray(1) ?: JSONArray()
            fun f(i: Int) = at.optDouble(i, 0.0).toFloat()
            val type = data.optString(0)
            // One stop falls back to that stop's colour, and no stops fall back to transparent.
            if ((type == "linear" || type == "radial") && colors.size < 2) {
                return Style(if (colors.isEmpty()) Color.TRANSPARENT else colors[0], null)
            }
            return when (data.optString(0)) {
                "linear" -> Style(Color.BLACK, LinearGradient(f(0), f(1), f(2), f(3), colors, offsets, Shader.TileMode.CLAMP))
                "radial" -> Style(Color.BLACK, RadialGradient(f(0), f(1), f(2).coerceAtLeast(0.001f), colors, offsets, Shader.TileMode.CLAMP))
                else -> Style(colorOf(at), null)
            }
        }

        /**
         * A missing alpha means opaque and missing r, g or b components mean 0, so [255, 0, 0]
         * gives opaque red.
         */
        private fun colorOf(rgba: JSONArray?): Int =
            if (rgba == null) Color.BLACK
            else Color.argb(rgba.optInt(3, 255), rgba.optInt(0), rgba.optInt(1), rgba.optInt(2))
    }
}

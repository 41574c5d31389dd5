/*
 * Holds one canvas drawing state in two paints. Settings both kinds of drawing share (text size,
 * alignment, blend mode, shadow, typeface) go to both paints, while stroke-only settings go to the
 * stroke paint alone. The global alpha is applied only to the copies handed out for drawing, so
 * the stored colors keep their own alpha. set and copy move a whole state, as the canvas's save
 * and restore need.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Color
import android.graphics.Paint
import android.graphics.PathEffect
import android.graphics.Xfermode
import com.syvonix.lib.applet.canvas.core.font.CanvasFont

/**
 * A canvas's drawing state: the fill and the stroke paint (each with its own style), the global alpha
 * (0..255), the font and the text baseline.
 */
class MyPaint {

    /**
     * Kept apart so fill and stroke styles can differ.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.BLACK }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.BLACK }
    private val paints = listOf(fillPaint, strokePaint)

    var globalAlpha = 255
    var textBaseline = "alphabetic"
    /**
     * Each font setter resolves the typeface again, but the textSize setter does not, so the
     * typeface uses the size in force at the last font change. The initializers skip the setters,
     * so the default typeface stays until a font property is set.
     */
    var fontStyle = "normal"
        set(value) { field = value; updateTypeface() }
    var fontWeight = "normal"
        set(value) { field = value; updateTypeface() }
    var fontFamily = "sans-serif"
        set(value) { field = value; updateTypeface() }

    /**
     * Both paints are always set together, so reading the fill paint is enough.
     */
    var textSize: Float
        get() = fillPaint.textSize
        set(value) = paints.forEach { it.textSize = value }
    var textAlign: Paint.Align
        get() = fillPaint.textAlign
        set(value) = paints.forEach { it.textAlign = value }
    var xfermode: Xfermode?
        get() = fillPaint.xfermode
        set(value) = paints.forEach { it.xfermode = value }
    var strokeWidth: Float
        get() = strokePaint.strokeWidth
        set(value) { strokePaint.strokeWidth = value }
    var strokeCap: Paint.Cap
        get() = strokePaint.strokeCap
        set(value) { strokePaint.strokeCap = value }
    var strokeJoin: Paint.Join
        get() = strokePaint.strokeJoin
        set(value) { strokePaint.strokeJoin = value }
    var strokeMiter: Float
        get() = strokePaint.strokeMiter
        set(value) { strokePaint.strokeMiter = value }
    var pathEffect: PathEffect?
        get() = strokePaint.pathEffect
        set(value) { strokePaint.pathEffect = value }

    /**
     * Runs the textSize setter, so both paints start at 10.
     */
    init {
        textSize = 10f
    }

    fun setShadowLayer(radius: Float, dx: Float, dy: Float, shadowColor: Int) =
        paints.forEach { it.setShadowLayer(radius, dx, dy, shadowColor) }

    /** The paint a fill style applies to, and the one a stroke style applies to. */
    fun fillStyleTarget(): Paint = fillPaint
    fun strokeStyleTarget(): Paint = strokePaint

    fun toFillPaint() = withGlobalAlpha(fillPaint)
    fun toStrokePaint() = withGlobalAlpha(strokePaint)
    /**
     * A new paint on each call, so drawing with it changes no stored state; the filter flag
     * smooths scaled bitmaps.
     */
    fun toImagePaint() = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also {
        it.alpha = globalAlpha
        it.xfermode = xfermode
    }

    /**
     * For example, a color alpha of 200 and a globalAlpha of 128 give 200*128/255 = 100 with
     * integer division.
     */
    private fun withGlobalAlpha(paint: Paint) = Paint(paint).also { it.alpha = it.alpha * globalAlpha / 255 }

    /** Where the alphabetic baseline goes for text whose [textBaseline] point is at [y]. */
    fun getTextBaselineYOf(y: Float): Float {
        // Ascent is negative. With ascent -8, descent 2 and y 20: top gives 28, middle 23 and
        // bottom 18.
        val metrics = fillPaint.fontMetrics
        return when (textBaseline) {
            "top", "hanging" -> y - metrics.ascent
            "middle" -> y - (metrics.ascent + metrics.descent) / 2
            "bottom", "ideographic" -> y - metrics.descent
            else -> y
        }
    }

    /**
     * Paint.set copies all of the other paint's attributes. The font setters then resolve the
     * typeface again using the copied text size.
     */
    fun set(other: MyPaint) {
        fillPaint.set(other.fillPaint)
        strokePaint.set(other.strokePaint)
        globalAlpha = other.globalAlpha
        textBaseline = other.textBaseline
        fontStyle = other.fontStyle
        fontWeight = other.fontWeight
        fontFamily = other.fontFamily
    }

    /**
     * An independent state, so later changes to this one leave the saved copy as it is.
     */
    fun copy() = MyPaint().also { it.set(this) }

    private fun updateTypeface() {
        val typeface = CanvasFont(fontStyle, fontWeight, textSize, fontFamily).resolve(null).typeface
        paints.forEach { it.typeface = typeface }
    }
}

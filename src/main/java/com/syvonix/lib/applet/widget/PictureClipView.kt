/*
 * Keeps a bitmap, a turn angle and a width:height clip ratio, and both draws and crops from these
 * three. onDraw fits the turned picture in the view, centred, and outlines the clip area.
 * getClipBitmap turns a full-size copy and cuts that area out. Both size the area with clipRect on
 * the turned dimensions, so the frame on screen matches the crop.
 */
package com.syvonix.lib.applet.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * The image editor's clip view: the picture turned in quarter turns, clipped to the largest
 * centred frame of the clip scale (the whole picture when no scale is set).
 */
class PictureClipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    /**
     * This is 0, 90, 180 or 270. rotate steps it by 90 and wraps at 360, while setBitmapResource
     * and reset set it back to 0.
     */
    private var degrees = 0
    private var scaleWidth = 0
    private var scaleHeight = 0
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    fun setBitmapResource(bitmap: Bitmap) {
        this.bitmap = bitmap
        degrees = 0
        invalidate()
    }

    fun setClipScale(width: Int, height: Int) {
        scaleWidth = width
        scaleHeight = height
        invalidate()
    }

    fun rotate() {
        degrees = (degrees + 90) % 360
        invalidate()
    }

    fun reset() {
        degrees = 0
        invalidate()
    }

    fun getClipBitmap(): Bitmap {
        // Throws NullPointerException until setBitmapResource has run.
        val source = bitmap!!
        val turned = Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        val clip = clipRect(turned.width, turned.height)
        return Bitmap.createBitmap(turned, clip.left, clip.top, clip.width(), clip.height())
    }

    private fun clipRect(width: Int, height: Int): Rect {
        if (scaleWidth <= 0 || scaleHeight <= 0) return Rect(0, 0, width, height)
        // Uses integer maths. A 1000x600 area at ratio 1:1 gives width min(1000, 600) = 600 and
        // height min(600, 1000) = 600, placed at left 200, top 0.
        val clipWidth = minOf(width, height * scaleWidth / scaleHeight)
        val clipHeight = minOf(height, width * scaleHeight / scaleWidth)
        val left = (width - clipWidth) / 2
        val top = (height - clipHeight) / 2
        return Rect(left, top, left + clipWidth, top + clipHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val source = bitmap ?: return
        val turnedWidth = if (degrees % 180 == 0) source.width else source.height
        val turnedHeight = if (degrees % 180 == 0) source.height else source.width
        val scale = minOf(width.toFloat() / turnedWidth, height.toFloat() / turnedHeight)
        canvas.save()
        canvas.translate(width / 2f, height / 2f)
        canvas.scale(scale, scale)
        canvas.save()
        canvas.rotate(degrees.toFloat())
        canvas.drawBitmap(source, -source.width / 2f, -source.height / 2f, null)
        // The rotation is undone before the frame is drawn, so the frame is drawn upright in the
        // turned size around the centre.
        canvas.restore()
        val clip = clipRect(turnedWidth, turnedHeight)
        clip.offset(-turnedWidth / 2, -turnedHeight / 2)
        // Divided by the fit scale so the frame stays 2 dp on screen. For example, density 2 and
        // scale 0.5 give 8 canvas units, which come out as 4 px.
        framePaint.strokeWidth = 2 * resources.displayMetrics.density / scale
        canvas.drawRect(clip, framePaint)
        canvas.restore()
    }
}

/*
 * A drawImage step whose bitmap execute decodes either from the base64 part of a data URL or from
 * a file path. It draws nothing while that bitmap is null. onDraw works out the source and
 * destination rectangles from the call's arguments and leaves the drawing to a subclass's
 * onDrawImage. onRecycle drops the bitmap, so the step draws nothing afterwards until execute runs
 * again.
 */
package com.syvonix.lib.applet.page.components.canvas._2d.step

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.Base64
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.components.canvas._2d.MyPaint
import org.json.JSONArray

/**
 * drawImage: data is [src, dx, dy, dw, dh] or [src, sx, sy, sw, sh, dx, dy, dw, dh]; src is a data URL or a
 * file path. The image is loaded by [execute]; until then the step draws nothing.
 */
abstract class ImageDrawAction(private val context: Context, private val data: JSONArray) : OnDrawAction {

    private var bitmap: Bitmap? = null

    abstract fun onDrawImage(canvas: Canvas, result: Bitmap, srcRect: Rect, dstRectF: RectF, paint: MyPaint)

    /**
     * Decodes on the calling thread, and onLoaded runs only when a bitmap came out, so an
     * undecodable image never calls it.
     */
    fun execute(context: Context, onLoaded: () -> Unit) {
        val src = data.optString(0)
        bitmap = try {
            if (src.startsWith("data:")) {
                // Only the text after the first comma is decoded, so "data:image/png;base64,AAAA"
                // decodes "AAAA".
                val bytes = Base64.decode(src.substringAfter(","), Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } else {
                BitmapFactory.decodeFile(src.removePrefix("file://"))
            }
        } catch (e: Exception) {
            FLog.e("ImageDrawAction", "load $src", e)
            null
        }
        if (bitmap != null) onLoaded()
    }

    override fun onCreate(paint: MyPaint) {
    }

    override fun onPrepare(paint: MyPaint) {
    }

    override fun onDraw(canvas: Canvas, paint: MyPaint) {
        val image = bitmap ?: return
        fun arg(i: Int, default: Float) = data.optDouble(i, default.toDouble()).toFloat()
        // Nine or more arguments mean a source crop: [src,10,20,30,40,0,0,60,80] copies
        // (10,20)-(40,60) into (0,0)-(60,80).
        val (src, dst) = if (data.length() >= 9) {
            Rect(arg(1, 0f).toInt(), arg(2, 0f).toInt(), (arg(1, 0f) + arg(3, 0f)).toInt(), (arg(2, 0f) + arg(4, 0f)).toInt()) to
                RectF(arg(5, 0f), arg(6, 0f), arg(5, 0f) + arg(7, 0f), arg(6, 0f) + arg(8, 0f))
        } else {
            val x = arg(1, 0f)
            val y = arg(2, 0f)
            // With fewer arguments the whole image goes to (dx, dy), and a missing width or height
            // keeps the image's own size.
            Rect(0, 0, image.width, image.height) to
                RectF(x, y, x + arg(3, image.width.toFloat()), y + arg(4, image.height.toFloat()))
        }
        onDrawImage(canvas, image, src, dst, paint)
    }

    override fun onRecycle() {
        // After this, onDraw returns at once until the image is loaded again.
        bitmap = null
    }
}

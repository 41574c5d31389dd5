/*
 * Clears a rectangle to full transparency, turning the x, y, width and height arguments into RectF
 * edges. For example, 10, 20, 30, 40 gives right 40 and bottom 60.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.RectF

import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction

import org.json.JSONArray

class ClearRectExtraAction(private val data: JSONArray) : CreateExtraAction<RectF>() {
    override fun onCreateExtra(): RectF {
        val x = data.optDouble(0).toFloat()
        val y = data.optDouble(1).toFloat()
        val w = data.optDouble(2).toFloat()
        val h = data.optDouble(3).toFloat()
        return RectF(x, y, x + w, y + h)
    }

    override fun onDraw(canvas: Canvas, paint: MyPaint, t: RectF) {
        // save and restore keep this clip from limiting later steps. CLEAR mode zeroes every pixel
        // inside the clip whatever the colour passed.
        canvas.save()
        canvas.clipRect(t)
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        canvas.restore()
    }
}

/*
 * Creates a draw step for an image call. The ImageDrawAction built from the arguments is started
 * with execute before the same object is wrapped as the step. Its callback logs and invalidates
 * the canvas. onDrawImage copies the bitmap's source rectangle into the destination rectangle with
 * the image variant of the paint.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF

import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import com.syvonix.lib.applet.page.components.canvas._2d.step.ImageDrawAction

import kotlin.jvm.functions.Function2

import org.json.JSONArray

class ImageStepCreator(private val canvasContext: Canvas2DContext) : Function2<String, JSONArray, DrawStep> {
    override fun invoke(funName: String, data: JSONArray): DrawStep {
        val stepAction = object : ImageDrawAction(
            canvasContext.context,
            data
        ) {
            override fun onDrawImage(
                canvas: Canvas,
                result: Bitmap,
                srcRect: Rect,
                dstRectF: RectF,
                paint: MyPaint
            ) {
                FLog.d("Canvas2DContext","onDrawImage(${canvasContext.iCanvas.canvasId} - $funName)")
                canvas.drawBitmap(result, srcRect, dstRectF, paint.toImagePaint())
            }
        }
        // execute runs before newStep returns the step. When its callback is invoked, invalidate
        // asks the canvas to redraw, which includes this step.
        stepAction.execute(canvasContext.context) {
            FLog.d("Canvas2DContext","execute(${canvasContext.iCanvas.canvasId} - $funName)")
            canvasContext.invalidate()
        }
        return canvasContext.newStep(stepAction)
    }
}

/*
 * Builds the draw step for a transform call, which multiplies a 2D affine matrix onto whatever
 * transform the canvas already has. Unlike TransformStepCreator, which replaces the canvas matrix,
 * this one stacks on earlier steps. The six JSON numbers are read once into a Transform extra,
 * together with its own Matrix. At each draw, that matrix is refilled and concatenated onto the
 * canvas.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas
import android.graphics.Matrix

import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.Transform
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep

import kotlin.jvm.functions.Function2

import org.json.JSONArray

class CanvasTransformStepCreator(private val canvasContext: Canvas2DContext) : Function2<String, JSONArray, DrawStep> {
    override fun invoke(funName: String, data: JSONArray): DrawStep {
        // The JSON values go to the Transform constructor in index order 0, 3, 2, 1, 4, 5. A
        // missing or non-numeric entry comes out of optDouble as NaN rather than throwing.
        return canvasContext.newStep(object : CreateExtraAction<Transform>() {
            override fun onCreateExtra(): Transform = Transform(
                data.optDouble(0).toFloat(),
                data.optDouble(3).toFloat(),
                data.optDouble(2).toFloat(),
                data.optDouble(1).toFloat(),
                data.optDouble(4).toFloat(),
                data.optDouble(5).toFloat(),
                Matrix()
            )

            // Multiplied onto the canvas's current matrix, so this composes with earlier transforms
            // and the resize scale, which also scales the translation into device pixels.
            override fun onDraw(canvas: Canvas, paint: MyPaint, t: Transform) {
                // setValues reads a row-major 3x3 matrix, and the last row 0, 0, 1 keeps it
                // affine. For example, scaleX 2 with translateX 5 maps x = 1 to 7. The Matrix is
                // reused, so redraws do not allocate.
                t.matrix.setValues(floatArrayOf(t.scaleX, t.skewX, t.translateX, t.skewY, t.scaleY, t.translateY, 0f, 0f, 1f))
                canvas.concat(t.matrix)
            }
        })
    }
}

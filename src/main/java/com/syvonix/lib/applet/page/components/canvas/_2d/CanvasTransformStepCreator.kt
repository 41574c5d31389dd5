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

            // Starts from the canvas's current matrix, so this composes with earlier transforms
            // and the resize scale.
            override fun onDraw(canvas: Canvas, paint: MyPaint, t: Transform) {
                // applied on top of the current matrix; only the translation is scaled
                canvas.getMatrix(t.matrix)
                t.matrix.apply {
                    // Not multiplied by xScale because the current matrix already carries it.
                    postScale(
                        t.scaleX,
                        t.scaleY
                    )
                    postSkew(
                        t.skewX,
                        t.skewY
                    )
                    // Post-applied, so it lands in device pixels. Example: translateX 5 with
                    // xScale 2 gives 10 px.
                    postTranslate(
                        t.translateX * canvasContext.xScale,
                        t.translateY * canvasContext.yScale
                    )
                }
                canvas.setMatrix(t.matrix)
            }
        })
    }
}

package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas
import android.graphics.Matrix

import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.Transform
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep

import kotlin.jvm.functions.Function2

import org.json.JSONArray

class TransformStepCreator(private val canvasContext: Canvas2DContext) : Function2<String, JSONArray, DrawStep> {
    override fun invoke(funName: String, data: JSONArray): DrawStep {
        return canvasContext.newStep(object : CreateExtraAction<Transform>() {
            // Arguments are read from indices 0, 3, 2, 1, 4, 5, not in index order; keep this
            // mapping if Transform changes.
            override fun onCreateExtra(): Transform = Transform(
                data.optDouble(0).toFloat(),
                data.optDouble(3).toFloat(),
                data.optDouble(2).toFloat(),
                data.optDouble(1).toFloat(),
                data.optDouble(4).toFloat(),
                data.optDouble(5).toFloat(),
                Matrix()
            )

            override fun onDraw(canvas: Canvas, paint: MyPaint, t: Transform) {
                t.matrix.apply {
                    // Set anew so this transform replaces earlier ones instead of stacking.
                    setValues(floatArrayOf(t.scaleX, t.skewX, t.translateX, t.skewY, t.scaleY, t.translateY, 0f, 0f, 1f))
                    // The resize scale is folded in because setMatrix below replaces the whole
                    // canvas matrix, including it. It scales the translation too: translateX 10
                    // with xScale 3 gives 30 px.
                    postScale(canvasContext.xScale, canvasContext.yScale)
                }
                canvas.setMatrix(t.matrix)
            }
        })
    }
}

/*
 * Resizes the logical coordinate space of the drawing. onPrepare stores the requested width and
 * height in the step's SizeF. onDraw clears the canvas and replaces the shared xScale and yScale
 * in canvasContext with the ratio of canvas pixels to logical size. TransformStepCreator reads
 * those same scales.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Canvas

import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.SizeChangeAction
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.SizeF
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep

import kotlin.jvm.functions.Function2

import org.json.JSONArray

class ResizeStepCreator(private val canvasContext: Canvas2DContext) : Function2<String, JSONArray, DrawStep> {
    override fun invoke(funName: String, data: JSONArray): DrawStep {
        return canvasContext.newStep(object : SizeChangeAction() {
            override fun onPrepare(paint: MyPaint, size: SizeF) {
                size.setSize(data.optDouble(0).toFloat(), data.optDouble(1).toFloat())
            }

            override fun onDraw(canvas: Canvas, paint: MyPaint, size: SizeF) {
                // A zero width or height skips the whole step, which avoids infinite scales and
                // keeps the previous scale.
                if (size.width != 0F && size.height != 0F) {
                    // clear
                    clear(canvas)
                    // scale
                    canvas.scale(
                        1F / canvasContext.xScale,
                        1F / canvasContext.yScale,
                    )
                    // The reciprocal scale above cancels the old factor first. For example, with a
                    // canvas 600 px wide and a logical width of 300, an old xScale of 3 is undone
                    // by 1/3 and replaced by 2.
                    canvasContext.xScale = canvas.width / size.width
                    canvasContext.yScale = canvas.height / size.height
                    canvas.scale(
                        canvasContext.xScale,
                        canvasContext.yScale,
                    )
                }
            }
        })
    }
}

/*
 * Builds a filled-text step. The builder lambda parses text, position and maxWidth into a Text
 * extra, and onDraw paints it with the fill variant of the paint.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.modules.ext.DimenUtils
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.Text
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep

import kotlin.jvm.functions.Function2

import org.json.JSONArray

class TextFillStepCreator(private val canvasContext: Canvas2DContext) : Function2<String, JSONArray, DrawStep> {
    override fun invoke(funName: String, data: JSONArray): DrawStep {
        return CreateExtraAction.builder {
            // getString throws JSONException when index 0 is absent, whereas optDouble yields NaN.
            val text = data.getString(0)
            val x = data.optDouble(1).toFloat()
            val y = data.optDouble(2).toFloat()
            // -1F is the default handed to valueOrDefault for the optional fourth argument.
            val maxWidth = DimenUtils.valueOrDefault(data.optDouble(3), -1F).toFloat()
            Text(text, x, y, maxWidth)
        }.onDraw { canvas, paint, t ->
            canvas.drawText(t.text, t.x, paint.getTextBaselineYOf(t.y), paint.toFillPaint())
        }.createStep(canvasContext)
    }
}

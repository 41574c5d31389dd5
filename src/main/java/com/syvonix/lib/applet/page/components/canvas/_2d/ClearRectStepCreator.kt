/*
 * Produces a clear-rectangle step. funName is ignored, and all argument parsing happens in
 * ClearRectExtraAction.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep

import kotlin.jvm.functions.Function2

import org.json.JSONArray

class ClearRectStepCreator(private val canvasContext: Canvas2DContext) : Function2<String, JSONArray, DrawStep> {
    override fun invoke(funName: String, data: JSONArray): DrawStep {
        return canvasContext.newStep(ClearRectExtraAction(data))
    }
}

/*
 * Builds a draw step that sets the stroke width. The width is read by StrokeWidthProvider and
 * applied by StrokeWidthSetter.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class StrokeWidthFactory(private val owner: PaintFactoryMap) : (String, JSONArray) -> DrawStep {
    override fun invoke(method: String, data: JSONArray): DrawStep {
        return Canvas2DContext.CreateExtraAction.builder(StrokeWidthProvider(data))
            .onDraw(StrokeWidthSetter)
            .createStep(owner.canvas2DContext)
    }
}

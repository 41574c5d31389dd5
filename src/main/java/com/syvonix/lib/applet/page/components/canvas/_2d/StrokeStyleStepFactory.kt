/*
 * Builds a draw step whose value is a Style made from the whole argument array; drawing applies it
 * as the paint's stroke style, and recycling the step recycles the Style.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import com.syvonix.lib.applet.page.components.canvas._2d.style.Style
import org.json.JSONArray

internal class StrokeStyleStepFactory(
        private val canvas2DContext: Canvas2DContext
) : (String, JSONArray) -> DrawStep {

    override fun invoke(method: String, data: JSONArray): DrawStep {
        return CreateExtraAction.builder { Style.create(canvas2DContext, data) }
                .onDraw { _, paint, style ->
                    style.setStrokeStyle(canvas2DContext.context, paint)
                }
                .onRecycle {
                    // Hands the Style back through its own recycle call once the step is recycled.
                    it.recycle()
                }
                .createStep(canvas2DContext)
    }
}

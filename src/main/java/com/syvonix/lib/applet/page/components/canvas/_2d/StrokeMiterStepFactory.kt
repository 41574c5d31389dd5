/*
 * Builds a draw step that reads a miter limit from the first argument and assigns it to the
 * paint's strokeMiter when drawn.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class StrokeMiterStepFactory(
        private val canvas2DContext: Canvas2DContext
) : (String, JSONArray) -> DrawStep {

    override fun invoke(method: String, data: JSONArray): DrawStep {
        return CreateExtraAction.builder {
            // optDouble yields NaN when the argument is missing or not numeric, and that NaN is
            // passed on as the miter value.
            data.optDouble(0).toFloat()
        }
                .onDraw { _, paint, value ->
                    paint.strokeMiter = value

                }
                .createStep(canvas2DContext)
    }
}

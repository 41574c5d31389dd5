/*
 * Builds a draw step that sets the fill style. A Style is created from the arguments, applied to
 * the paint as a fill at draw time, and released by StyleRecycler when the step is recycled.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import com.syvonix.lib.applet.page.components.canvas._2d.style.Style
import org.json.JSONArray

internal class FillStyleFactory(private val owner: PaintFactoryMap) : (String, JSONArray) -> DrawStep {
    override fun invoke(method: String, data: JSONArray): DrawStep {
        // The Style is created in the provider lambda, and setFillStyle needs the context's
        // Android context to apply it.
        return Canvas2DContext.CreateExtraAction.builder { Style.create(owner.canvas2DContext, data) }
            .onDraw { _, paint, style ->
                style.setFillStyle(owner.canvas2DContext.context, paint)
            }
            .onRecycle(StyleRecycler)
            .createStep(owner.canvas2DContext)
    }

}

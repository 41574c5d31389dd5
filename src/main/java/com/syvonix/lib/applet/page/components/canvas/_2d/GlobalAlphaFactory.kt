/*
 * Builds a draw step that sets global alpha. The int is read by GlobalAlphaProvider and stored on
 * the paint by GlobalAlphaSetter.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class GlobalAlphaFactory(private val owner: PaintFactoryMap) : (String, JSONArray) -> DrawStep {
    override fun invoke(method: String, data: JSONArray): DrawStep {
        return Canvas2DContext.CreateExtraAction.builder(GlobalAlphaProvider(data))
            .onDraw(GlobalAlphaSetter)
            .createStep(owner.canvas2DContext)
    }
}

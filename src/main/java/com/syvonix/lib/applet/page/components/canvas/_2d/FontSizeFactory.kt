/*
 * Builds a draw step that sets the text size. The size is parsed from a font string by
 * FontSizeProvider and applied by FontSizeSetter.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class FontSizeFactory(private val owner: PaintFactoryMap) : (String, JSONArray) -> DrawStep {
    override fun invoke(method: String, data: JSONArray): DrawStep {
        return Canvas2DContext.CreateExtraAction.builder(FontSizeProvider(data))
            .onDraw(FontSizeSetter)
            .createStep(owner.canvas2DContext)
    }
}

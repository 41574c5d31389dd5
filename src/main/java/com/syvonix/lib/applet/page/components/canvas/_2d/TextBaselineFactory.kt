/*
 * Builds a draw step that sets the text baseline. The first argument is read as a string by
 * FirstOptStringCallback and applied by TextBaselineSetter.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class TextBaselineFactory(private val owner: PaintFactoryMap) : (String, JSONArray) -> DrawStep {
    override fun invoke(method: String, data: JSONArray): DrawStep {
        return Canvas2DContext.CreateExtraAction.builder(FirstOptStringCallback(data))
            .onDraw(TextBaselineSetter)
            .createStep(owner.canvas2DContext)
    }
}

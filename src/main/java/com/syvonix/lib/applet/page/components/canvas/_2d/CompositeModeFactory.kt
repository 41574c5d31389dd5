/*
 * Builds a draw step that sets the paint's composite mode. The mode is parsed from the call's
 * arguments by CompositeModeProvider and applied by CompositeModeSetter.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class CompositeModeFactory(private val owner: PaintFactoryMap) : (String, JSONArray) -> DrawStep {
    override fun invoke(method: String, data: JSONArray): DrawStep {
        // The step is created against the owner's shared canvas2DContext.
        return Canvas2DContext.CreateExtraAction.builder(CompositeModeProvider(data))
            .onDraw(CompositeModeSetter)
            .createStep(owner.canvas2DContext)
    }
}

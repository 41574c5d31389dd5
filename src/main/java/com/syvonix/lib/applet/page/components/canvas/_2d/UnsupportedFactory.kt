/*
 * Turns an unhandled method into a step. The method name and raw arguments are wrapped in an
 * UnsupportedAction and passed to newStep on the owner's canvas2DContext.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class UnsupportedFactory(private val owner: PaintFactoryMap) : (String, JSONArray) -> DrawStep {
    override fun invoke(method: String, data: JSONArray): DrawStep {
        return owner.canvas2DContext.newStep(
            Canvas2DContext.UnsupportedAction(
                method,
                data
            )
        )
    }
}

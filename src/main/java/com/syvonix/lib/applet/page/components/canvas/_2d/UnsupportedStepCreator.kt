/*
 * Wraps the call name and its raw arguments in an UnsupportedAction step. funName is kept here,
 * whereas the other creators ignore it or only log it.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.UnsupportedAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep

import kotlin.jvm.functions.Function2

import org.json.JSONArray

class UnsupportedStepCreator(private val canvasContext: Canvas2DContext) : Function2<String, JSONArray, DrawStep> {
    override fun invoke(funName: String, data: JSONArray): DrawStep {
        return canvasContext.newStep(UnsupportedAction(funName, data))
    }
}

/*
 * Builds a draw step that reads an alignment name from the first argument and, when drawn, sets
 * the paint's text alignment. Names missing from Canvas2DContext.TEXT_ALIGNS leave the alignment
 * unchanged.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Paint
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray
import java.util.Locale

internal class TextAlignStepFactory(
        private val canvas2DContext: Canvas2DContext
) : (String, JSONArray) -> DrawStep {

    override fun invoke(method: String, data: JSONArray): DrawStep {
        return CreateExtraAction.builder {
            data.optString(0)
        }
                .onDraw { _, paint, t ->
                    if (t in Canvas2DContext.TEXT_ALIGNS) {
                        // Maps the logical names onto Paint.Align names before uppercasing:
                        // "start" becomes "LEFT", "end" becomes "RIGHT", and any other name is
                        // only uppercased, so "center" becomes "CENTER".
                        val align = when (t) {
                            "start" -> "left"
                            "end" -> "right"
                            else -> t
                        }.uppercase(Locale.ROOT)
                        paint.textAlign = Paint.Align.valueOf(align)
                    }
                }
                .createStep(canvas2DContext)
    }
}

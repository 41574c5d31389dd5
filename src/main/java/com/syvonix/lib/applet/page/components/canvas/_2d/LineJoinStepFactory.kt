/*
 * Builds a draw step that reads a line-join name from the first argument and, when drawn, sets it
 * as the paint's stroke join. Names not found in Canvas2DContext.LINE_JOINS leave the join
 * unchanged.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Paint
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray
import java.util.Locale

internal class LineJoinStepFactory(
        private val canvas2DContext: Canvas2DContext
) : (String, JSONArray) -> DrawStep {

    override fun invoke(method: String, data: JSONArray): DrawStep {
        return CreateExtraAction.builder {
            data.optString(0)
        }
                .onDraw { _, paint, t ->
                    if (t in Canvas2DContext.LINE_JOINS) {
                        // Paint.Join.valueOf needs the exact uppercase enum name, so "round"
                        // becomes "ROUND".
                        val target = t.uppercase(Locale.ROOT)
                        paint.strokeJoin = Paint.Join.valueOf(target)
                    }
                }
                .createStep(canvas2DContext)
    }
}

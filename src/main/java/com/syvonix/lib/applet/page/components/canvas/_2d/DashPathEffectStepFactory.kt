package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.DashPathEffect
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class DashPathEffectStepFactory(
        private val canvas2DContext: Canvas2DContext
) : (String, JSONArray) -> DrawStep {

    override fun invoke(method: String, data: JSONArray): DrawStep {
        return CreateExtraAction.builder {
            // data[0] holds the dash intervals and data[1] the phase. getJSONArray throws if
            // data[0] is missing, and missing numbers become NaN.
            val jsonArray = data.getJSONArray(0)
            val length = jsonArray.length()
            val array = FloatArray(if (length % 2 == 0) length else length * 2) {
                jsonArray.optDouble(it % length).toFloat()
            }
            val value = data.optDouble(1).toFloat()
            // DashPathEffect rejects an interval array with fewer than two entries, so an
            // odd-length list is repeated to make it even and an empty list clears the dash.
            if (array.isEmpty()) null else DashPathEffect(array, value)
        }
                .onDraw { _, paint, t ->
                    paint.pathEffect = t
                }
                .createStep(canvas2DContext)
    }
}

/*
 * Turns shadow arguments (x offset, y offset, blur, and an RGBA list) into a ShadowLayer when the
 * step is built, then applies it to the paint's shadow layer when drawn.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Color
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import org.json.JSONArray

internal class ShadowLayerStepFactory(
        private val canvas2DContext: Canvas2DContext
) : (String, JSONArray) -> DrawStep {

    override fun invoke(method: String, data: JSONArray): DrawStep {
        return CreateExtraAction.builder {
            val offsetX = data.optDouble(0).toFloat()
            val offsetY = data.optDouble(1).toFloat()
            val blur = data.optDouble(2).toFloat()
            // getJSONArray throws if the colour list is absent, while the optDouble reads above
            // yield NaN for missing numbers.
            val rgb = data.getJSONArray(3)
            val r = rgb.optInt(0)
            val g = rgb.optInt(1)
            val b = rgb.optInt(2)
            val a = rgb.optInt(3)
            // Color.argb takes alpha first, so [255, 0, 0, 128] gives half-transparent red; a
            // missing alpha reads as 0 and makes the shadow fully transparent.
            val color = Color.argb(a, r, g, b)

            Canvas2DContext.ShadowLayer(blur, offsetX, offsetY, color)
        }
                .onDraw { _, paint, shadowLayer ->
                    paint.setShadowLayer(shadowLayer.radius, shadowLayer.dx, shadowLayer.dy, shadowLayer.shadowColor)
                }
                .createStep(canvas2DContext)
    }
}

/*
 * optDouble yields NaN when the first argument is missing or not numeric.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import org.json.JSONArray

internal class StrokeWidthProvider(private val data: JSONArray) : () -> Float {
    override fun invoke(): Float {
        return data.optDouble(0).toFloat()
    }

}

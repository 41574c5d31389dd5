/*
 * Reads a numeric text size; optDouble gives NaN when the argument is absent.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import org.json.JSONArray

internal class TextSizeProvider(private val data: JSONArray) : () -> Float {
    override fun invoke(): Float {
        return data.optDouble(0).toFloat()
    }
}

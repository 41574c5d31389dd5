/*
 * Pulls the pixel size out of a font string, returning -1 when no size is found.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import org.json.JSONArray

internal class FontSizeProvider(private val data: JSONArray) : () -> Float {
    override fun invoke(): Float {
        return data.optString(0, "")
            .trim()
            .split(" ")
            .filter { it.isNotEmpty() }
            .lastOrNull {
                // Each token must be an integer followed by "px". For "bold 16px serif" the result
                // is 16f, while "12.5px" matches no token.
                it.matches("""\d+px""".toRegex())
            }?.replace("px", "", true)?.toFloat()
            ?: -1f
    }

}

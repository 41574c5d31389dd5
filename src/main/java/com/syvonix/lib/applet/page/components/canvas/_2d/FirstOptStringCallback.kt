/*
 * Returns the first entry of the held JSON array as a string.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import org.json.JSONArray

internal class FirstOptStringCallback(
        private val data: JSONArray
) : () -> String {

    override fun invoke(): String {
        return data.optString(0)
    }
}

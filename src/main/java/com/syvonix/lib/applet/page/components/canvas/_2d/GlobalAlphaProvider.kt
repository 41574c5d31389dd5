/*
 * Reads the first argument as an int through AppletPermissionUtils.optIntArg.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.modules.ext.AppletPermissionUtils
import org.json.JSONArray

internal class GlobalAlphaProvider(private val data: JSONArray) : () -> Int {
    override fun invoke(): Int {
        return AppletPermissionUtils.optIntArg(data, 0)
    }

}

package com.syvonix.lib.applet.modules.ext

import org.json.JSONArray

object AppletPermissionUtils {
    @JvmStatic
    fun optIntArg(data: JSONArray, index: Int): Int = data.optInt(index)
}

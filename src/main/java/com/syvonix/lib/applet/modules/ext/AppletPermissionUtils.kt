package com.syvonix.lib.applet.modules.ext

import org.json.JSONArray
import org.json.JSONObject

object AppletPermissionUtils {

    /** The array's items as text; null for no array. */
    @JvmStatic
    fun jsonArrayToList(array: JSONArray?): List<String>? = array?.let { (0 until it.length()).map(it::optString) }

    @JvmStatic
    fun isNullOrEmpty(json: JSONObject?): Boolean = json == null || json.length() == 0

    /** The JSON object the text holds; null for no text or text that is not one. */
    @JvmStatic
    fun parseJsonObject(json: String?): JSONObject? = json?.let { runCatching { JSONObject(it) }.getOrNull() }

    @JvmStatic
    fun optIntArg(data: JSONArray, index: Int): Int = data.optInt(index)
}

package com.syvonix.lib.applet.utils

import org.json.JSONObject

object JsonUtils {

    /** Each key with its value as text. */
    @JvmStatic
    fun toMap(json: JSONObject): Map<String, String> = json.keys().asSequence().associateWith { json.optString(it) }
}

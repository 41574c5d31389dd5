package com.syvonix.lib.applet.modules.ext

import org.json.JSONObject

fun JSONObject.hasKeys(vararg keys: String): Boolean = keys.all { has(it) }

fun JSONObject?.isEmptyJson(): Boolean = this == null || length() == 0

/** NaN (an absent optDouble) becomes [default]. */
fun Double.orDefault(default: Number): Double = if (isNaN()) default.toDouble() else this

/** No permission descriptions (app.json's "permission" absent or empty). */
fun isEmptyPermission(permission: JSONObject?): Boolean = permission.isEmptyJson()

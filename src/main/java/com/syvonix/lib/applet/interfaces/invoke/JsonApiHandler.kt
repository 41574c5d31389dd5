/*
 * Parses the parameter string into a JSONObject, which throws JSONException on malformed text.
 */
package com.syvonix.lib.applet.interfaces.invoke

import org.json.JSONObject

abstract class JsonApiHandler : BaseApiHandler<JSONObject>() {

    override fun parseParams(params: String): JSONObject = JSONObject(params)
}

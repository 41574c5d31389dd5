package com.syvonix.lib.applet.interfaces

import org.json.JSONObject

/**
 * What the JS bridge calls: an event name with its JSON params, answered at once or through the callback.
 */
interface IApi {

    fun invokeSync(event: String, params: String): String?

    fun invokeAsync(event: String, params: String, callback: ICallback)

    fun rejectJsonInvoke(event: String, json: JSONObject, callback: ICallback)
}

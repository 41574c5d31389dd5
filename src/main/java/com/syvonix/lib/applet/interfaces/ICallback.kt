package com.syvonix.lib.applet.interfaces

import org.json.JSONObject

/**
 * The answer of an API call, handed back to the page that made it.
 */
interface ICallback {

    fun onSuccess(result: JSONObject?)

    fun onFail(result: JSONObject?)

    fun onFail() = onFail(null)

    fun onCancel() = onFail()
}

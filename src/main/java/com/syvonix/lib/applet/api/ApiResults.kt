package com.syvonix.lib.applet.api

import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONObject

/** `{"errMsg": "<event>:ok"}` */
fun apiOk(event: String): JSONObject = JSONObject().put("errMsg", "$event:ok")

fun apiOkString(event: String): String = apiOk(event).toString()

/** `{"errMsg": "<event>:fail <message>"}`; no message gives `"<event>:fail"`. */
@JvmOverloads
fun apiFail(event: String, message: String? = null): JSONObject =
    JSONObject().put("errMsg", if (message.isNullOrEmpty()) "$event:fail" else "$event:fail $message")

fun apiFail(event: String, t: Throwable?): JSONObject = apiFail(event, t?.message)

@JvmOverloads
fun apiFailString(event: String = "", message: String? = null): String = apiFail(event, message).toString()

/** Fails the call with the message alone as its errMsg. */
fun fail(callback: ICallback, message: String) {
    callback.onFail(JSONObject().put("errMsg", message))
}

/** Fails the call with the message alone as its errMsg. */
@JvmName("failWith")
fun ICallback.fail(message: String) = fail(this, message)

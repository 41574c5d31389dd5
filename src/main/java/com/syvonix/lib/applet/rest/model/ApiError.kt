package com.syvonix.lib.applet.rest.model

import com.google.gson.JsonObject
import com.syvonix.lib.applet.modules.common.gSon
import retrofit2.Response

/** A failed answer of the applet store server. */
class ApiError(val errorCode: Int, val errorMsg: String?, val bodyError: String?) {

    companion object {
        /** The error of an unsuccessful response: its HTTP code, the body's "message" and the body itself. */
        @JvmStatic
        fun convert(response: Response<*>): ApiError {
            val body = response.errorBody()?.string()
            val message = runCatching { gSon.fromJson(body, JsonObject::class.java)?.get("message")?.asString }.getOrNull()
            return ApiError(response.code(), message, body)
        }
    }
}

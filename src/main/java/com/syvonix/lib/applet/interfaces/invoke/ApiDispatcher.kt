/*
 * Routes an applet API call by its event name to the ApiHandler held under that name in the map
 * from getHandlers(). An unknown event gives null on the sync path, but ApiNotSupportedException
 * on the async path. The lifecycle hooks do nothing unless an implementer overrides them.
 */
package com.syvonix.lib.applet.interfaces.invoke

import android.content.Intent
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.IApi
import org.json.JSONException
import org.json.JSONObject

/**
 * 按事件名把调用分发给对应 [ApiHandler] 的接口
 */
interface ApiDispatcher : IApi {

    fun getHandlers(): Map<String, ApiHandler>

    fun getHandlerNames(): Array<String> {
        return getHandlers().keys.toTypedArray()
    }

    @Throws(JSONException::class)
    override fun invokeSync(event: String, params: String): String? {
        // getHandlers() is called again on every invocation, so each lookup uses whatever map it
        // returns at that moment.
        return getHandlers()[event]?.invokeSync(event, params)
    }

    override fun invokeAsync(event: String, params: String, callback: ICallback) {
        (getHandlers()[event]
            ?: throw ApiNotSupportedException(
                event
            )).invokeAsync(event, params, callback)
    }

    /**
     * Calls that arrive as a parsed JSONObject are always refused, so every call must come in as a
     * string.
     */
    override fun rejectJsonInvoke(event: String, json: JSONObject, callback: ICallback) {
        throw UnsupportedOperationException("Do not use this, use IApiInner.invokeAsync(String, String, ICallback)")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {}

    fun onNewIntent(intent: Intent) {}

    fun onCreate() {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    class ApiNotSupportedException(apiName: String) : RuntimeException("The api($apiName) not supported")
}

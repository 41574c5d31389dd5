package com.syvonix.lib.applet.api

import android.content.Intent
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.invoke.ApiDispatcher
import org.json.JSONObject

/**
 * A host's APIs by the events they answer: the modules ([AbsApi]) and the dispatchers ([ApiDispatcher]).
 * A page's call comes here by event name with its JSON params.
 */
class ApisManager {

    private val apis = LinkedHashMap<String, AbsApi>()
    private val dispatchers = ArrayList<ApiDispatcher>()

    fun add(api: AbsApi) {
        api.apis().forEach { apis[it] = api }
        api.onCreate()
    }

    fun add(dispatcher: ApiDispatcher) {
        dispatchers.add(dispatcher)
        dispatcher.onCreate()
    }

    fun getApiInstance(event: String): AbsApi? = apis[event]

    /** The answer at once, or null where the event has none. */
    fun invokeSync(event: String, params: String): String? {
        val api = apis[event]
        if (api is SyncApi) return api.invoke(event, JSONObject(params.ifEmpty { "{}" }))
        return dispatcherFor(event)?.invokeSync(event, params)
    }

    /** Runs the event; its answer goes to [callback]. An event no API answers fails. */
    fun invokeAsync(event: String, params: String, callback: ICallback) {
        val api = apis[event]
        when {
            api != null -> {
                val json = JSONObject(params.ifEmpty { "{}" })
                // a module's synchronous answer where it gives one, else its asynchronous one
                val result = (api as? SyncApi)?.invoke(event, json)
                if (result == null) api.invoke(event, json, callback)
                else JSONObject(result).let { if (it.optString("errMsg").endsWith(":ok")) callback.onSuccess(it) else callback.onFail(it) }
            }
            else -> try {
                val dispatcher = dispatcherFor(event) ?: throw ApiDispatcher.ApiNotSupportedException(event)
                // a handler's synchronous answer where it gives one, else its asynchronous one
                val result = dispatcher.invokeSync(event, params)
                if (result != null) JSONObject(result).let { if (it.optString("errMsg").endsWith(":ok")) callback.onSuccess(it) else callback.onFail(it) }
                else dispatcher.invokeAsync(event, params, callback)
            } catch (e: ApiDispatcher.ApiNotSupportedException) {
                callback.onFail(apiFail(event, e.message))
            }
        }
    }

    private fun dispatcherFor(event: String) = dispatchers.firstOrNull { event in it.getHandlers() }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        apis.values.toSet().forEach { it.onActivityResult(requestCode, resultCode, data, callback) }
        dispatchers.forEach { it.onActivityResult(requestCode, resultCode, data, callback) }
    }

    fun onResume() {
        apis.values.toSet().forEach { it.onResume() }
        dispatchers.forEach { it.onResume() }
    }

    fun onPause() {
        apis.values.toSet().forEach { it.onPause() }
        dispatchers.forEach { it.onPause() }
    }

    fun onDestroy() {
        apis.values.toSet().forEach { it.onDestroy() }
        dispatchers.forEach { it.onDestroy() }
    }
}

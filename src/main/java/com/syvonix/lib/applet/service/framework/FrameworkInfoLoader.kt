/*
 * Asks the store server for the framework an applet runs on. One call builds a JSON request from
 * the applet, the launch and the user id in config, and sends it with the store's settings
 * serialized. It reports the answer through exactly one of two callbacks. No state is kept between
 * calls, so one loader can serve many requests.
 */
package com.syvonix.lib.applet.service.framework

import android.app.Application
import com.google.gson.JsonObject
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.FrameworkInfo
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.network.api.ApiClient
import com.syvonix.lib.applet.rest.model.ApiError
import com.syvonix.lib.applet.rest.model.ApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The framework an applet runs on, from the store server: [storeConfig]'s, else the one the applet
 * came from.
 */
class FrameworkInfoLoader(
    application: Application,
    private val config: FinAppConfig,
    private val storeConfig: FinStoreConfig?
) {

    /** The answer comes on the network's thread; a failure gives its text and code. */
    fun getFrameworkInfo(
        from: Int, applet: FinApplet, launchParams: String?, isDebug: Boolean, extraData: Map<String, Any>?,
        onSuccess: (FrameworkInfo) -> Unit, onError: (String?, Int) -> Unit
    ) {
        // Without a store config, one is built from only the applet's apiServer, or an empty
        // string when the applet has none.
        val store = storeConfig ?: FinStoreConfig(apiServer = applet.apiServer.orEmpty())
        val req = JsonObject().apply {
            addProperty("appId", applet.id)
            addProperty("appType", applet.appletType)
            addProperty("from", from)
            addProperty("userId", config.userId)
            addProperty("launchParams", launchParams)
            addProperty("debug", isDebug)
            // A null launchParams or extraData goes in as a JSON null rather than being left out.
            add("extraData", gSon.toJsonTree(extraData))
        }
        // The store config is sent as its JSON text, next to the request body.
        ApiClient.getApiService().getFrameworkInfo(gSon.toJson(store), req).enqueue(object : Callback<ApiResponse<FrameworkInfo>> {
            override fun onResponse(call: Call<ApiResponse<FrameworkInfo>>, response: Response<ApiResponse<FrameworkInfo>>) {
                val info = response.body()?.data
                // A 2xx reply whose body or data is missing counts as an error, and
                // ApiError.convert supplies its message and code.
                if (response.isSuccessful && info != null) onSuccess(info)
                else ApiError.convert(response).let { onError(it.errorMsg, it.errorCode) }
            }

            // A failure before any reply, such as no connection, has code -1 and the throwable's
            // message, which may be null.
            override fun onFailure(call: Call<ApiResponse<FrameworkInfo>>, t: Throwable) = onError(t.message, -1)
        })
    }
}

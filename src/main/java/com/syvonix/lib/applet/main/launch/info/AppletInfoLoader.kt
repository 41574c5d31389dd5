package com.syvonix.lib.applet.main.launch.info

import com.google.gson.JsonObject
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.network.api.ApiService
import com.syvonix.lib.applet.rest.model.ApiError
import com.syvonix.lib.applet.rest.model.ApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** An applet's published info from its store server, and whether it is newer than the one the device holds. */
object AppletInfoLoader {

    /** The store's info of [applet] (by its id and type); the answer comes on the network's thread. */
    fun getAppletInfo(
        host: Host, apiService: ApiService, applet: FinApplet,
        onSuccess: (FinApplet) -> Unit, onError: (ApiError) -> Unit
    ) {
        val store = host.storeConfig()
        val req = JsonObject().apply {
            addProperty("appId", applet.id)
            addProperty("appType", applet.appletType)
        }
        apiService.getAppletInfo(gSon.toJson(store), req).enqueue(object : Callback<ApiResponse<FinApplet>> {
            override fun onResponse(call: Call<ApiResponse<FinApplet>>, response: Response<ApiResponse<FinApplet>>) {
                val info = response.body()?.data
                when {
                    !response.isSuccessful -> onError(ApiError.convert(response))
                    info == null || !response.body()!!.isOk -> onError(ApiError.getError(host.activity, response.body()?.errcode.orEmpty()))
                    else -> onSuccess(info.apply { apiServer = store.apiServer })
                }
            }

            override fun onFailure(call: Call<ApiResponse<FinApplet>>, t: Throwable) = onError(ApiError.withError(t.message, -1))
        })
    }

    /** True where the store publishes a later number of the applet, or another package of it. */
    fun checkAppletUpdate(old: FinApplet, new: FinApplet): Boolean =
        new.sequence > old.sequence || (new.md5 != null && new.md5 != old.md5)
}

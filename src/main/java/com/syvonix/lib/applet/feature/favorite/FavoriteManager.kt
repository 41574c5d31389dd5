/*
 * Reaches the store server of a host's applet for the user's favourites, and updates local records
 * when an applet is launched. Network calls go through the API service and are queued, and answer
 * turns each Retrofit reply into a success or error lambda. One lazily made instance is shared
 * through getInstance.
 */
package com.syvonix.lib.applet.feature.favorite

import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.favorite.req.AppletFavoriteStateChangeReq
import com.syvonix.lib.applet.modules.favorite.resp.FavoriteAppletListResp
import com.syvonix.lib.applet.network.api.ApiClient
import com.syvonix.lib.applet.rest.model.ApiError
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.sdk.model.FavoriteAppletListRequest
import com.syvonix.lib.applet.store.StoreManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The user's favourite applets, kept by the store server of the host's applet.
 */
class FavoriteManager private constructor() {

    interface FavoriteCallback {
        fun onSuccess()

        fun onFail(result: String)
    }

    /** A page of the user's favourites (the server's first page of 20 when not given). */
    fun getFavoriteList(
        host: Host, pageNo: Int?, pageSize: Int?,
        onSuccess: (FavoriteAppletListResp?) -> Unit, onError: (String?) -> Unit
    ) {
        val store = host.finAppInfo.finStoreConfig
        // The store config travels as JSON and a missing user id as empty text; null paging
        // becomes page 1 of 20.
        ApiClient.getApiService().getFavoriteList(
            gSon.toJson(store), host.finAppConfig.userId.orEmpty(),
            FavoriteAppletListRequest(store.apiServer, pageNo ?: 1, pageSize ?: 20)
        ).enqueue(answer({ onSuccess(it) }, onError))
    }

    /** Takes the applet off the user's favourites. */
    fun removeFavorite(appId: String, host: Host, callback: FavoriteCallback) {
        val store = host.finAppInfo.finStoreConfig
        // The request is signed with the store's SDK secret and crypt type before it is sent; the
        // third field stays empty.
        val req = AppletFavoriteStateChangeReq(appId, host.finAppConfig.userId.orEmpty(), "")
            .apply { generateSign(store.sdkSecret, store.cryptType) }
        ApiClient.getApiService().removeFavorite(gSon.toJson(store), req)
            .enqueue(answer({ callback.onSuccess() }, { callback.onFail(it.orEmpty()) }))
    }

    /** The host's applet was launched: the device marks it used, for its user too. */
    fun launchApplet(host: Host) {
        val stores = StoreManager.getOrCreate(host.activity.application)
        // An applet missing from the local store ends the call, so no count or use record changes.
        val applet = stores.appletStore.queryApplet(host.appId, host.finAppInfo.appType) ?: return
        applet.numberUsed++
        stores.appletStore.markUsedAndSave(applet)
        stores.usedAppletStore.recordUse(applet, host.finAppConfig.userId.orEmpty())
    }

    private fun <T> answer(onSuccess: (T?) -> Unit, onError: (String?) -> Unit) = object : Callback<ApiResponse<T>> {
        override fun onResponse(call: Call<ApiResponse<T>>, response: Response<ApiResponse<T>>) {
            // A non-2xx reply gives the error message ApiError reads from it; a 2xx one passes the
            // body's data, which is null when the body or data is missing.
            if (response.isSuccessful) onSuccess(response.body()?.data) else onError(ApiError.convert(response).errorMsg)
        }

        override fun onFailure(call: Call<ApiResponse<T>>, t: Throwable) = onError(t.message)
    }

    companion object {
        private val manager by lazy { FavoriteManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}

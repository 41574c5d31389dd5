/*
 * Serves three background-fetch calls for the current applet: storing a token, reading it back,
 * and reading data fetched as "periodic" or "pre" together with the applet's launch details. Every
 * call goes through the store getter, which asks the database for a store keyed by the host's API
 * server, app id and user id. Results reach the caller only through the ICallback, as onSuccess or
 * as onFail with an apiFail message.
 */
package com.syvonix.lib.applet.api.task

import android.app.Application
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.store.BackgroundFetchStore
import com.syvonix.lib.applet.store.StoreManager
import com.syvonix.lib.applet.db.entity.BackgroundFetchData
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.log.FLog
import org.json.JSONObject

internal class BackgroundFetchHandler(
        private val application: Application,
        private val host: Host
) {

    /**
     * Custom getter with no backing field, so it runs on every access and picks up the host's
     * current API server, app id and user id each time.
     */
    private val store: BackgroundFetchStore
        get() {
            val apiUrl = host.finAppInfo.finStoreConfig.apiServer
            val appId = host.appConfig.appId
            val userId = host.finAppConfig.userId
            FLog.d(TAG, "getBackgroundFetchStore: apiUrl: $apiUrl ; appId: $appId ; userId: $userId")
            return database.uncachedStoreFor(apiUrl, appId, userId)
        }

    private val database
        get() = StoreManager.getOrCreate(application)

    fun saveToken(event: String, param: JSONObject, callback: ICallback) {
        // optString returns "" for a missing key, so the empty check also rejects a call that sent
        // no token.
        val token: String? = param.optString("token")
        if (token.isNullOrEmpty()) {
            callback.onFail(apiFail(event, "token is invalid"))
            return
        }
        // getToken reads this record back with findById("token").
        store.save(BackgroundFetchData(
                type = "token",
                token = token
        ))
        callback.onSuccess(null)
    }

    fun getToken(event: String, param: JSONObject, callback: ICallback) {
        val backgroundFetchData = store.findById("token")
        // The safe call makes a missing record and a stored but empty token fail the same way.
        if (backgroundFetchData?.token.isNullOrEmpty()) {
            callback.onFail(apiFail(event, "token not found"))
            return
        }
        callback.onSuccess(apiOk(event).apply {
            put("token", backgroundFetchData?.token)
        })
    }

    fun getFetchedData(event: String, param: JSONObject, callback: ICallback) {
        val fetchType: String? = param.optString("fetchType")
        // Only "periodic" and "pre" pass; a missing key gives "" and fails here, so the !! below
        // cannot throw.
        if (fetchType != "periodic" && fetchType != "pre") {
            callback.onFail(apiFail(event, "invalid fetchType"))
            return
        }

        val backgroundFetchData = store.findById(fetchType!!)
        if (backgroundFetchData?.fetchedData.isNullOrEmpty()) {
            callback.onFail(apiFail(event, "data not found"))
            return
        }

        // When startParams is null, path, query and scene are null, and JSONObject.put with a null
        // value leaves those keys out of the result.
        val startParams = host.currentAppInfo().startParams

        callback.onSuccess(apiOk(event).apply {
            put("fetchedData", backgroundFetchData?.fetchedData)
            put("timeStamp", backgroundFetchData?.timeStamp)
            put("path", startParams?.pageURL)
            put("query", startParams?.launchParams)
            put("scene", startParams?.scene)
        })
    }

    companion object {
        private const val TAG = "BackgroundFetchHandler"
    }
}

/*
 * Connects two favorite-applet events from the applet to FavoriteManager. invoke sends each event
 * name to a handler. The handler calls the manager with the host and turns the manager's result
 * into an ICallback outcome built with apiOk or apiFail. Event names other than the two in apis()
 * fall through without calling the callback.
 */
package com.syvonix.lib.applet.api.handlers

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.feature.favorite.FavoriteManager
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.gSon
import org.json.JSONObject

class FavoriteApi(host: Host) : BaseApi(host.activity) {

    private val host: Host

    init {
        this.host = host
    }

    override fun apis(): Array<String> {
        return arrayOf("favoriteAppletGetList", "favoriteAppletDelete")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        when (event) {
            "favoriteAppletGetList" -> getFavoriteList(event, param, callback)
            "favoriteAppletDelete" -> deleteFavorite(event, param, callback)
            else -> {
            }
        }
    }

    private fun getFavoriteList(event: String, param: JSONObject, callback: ICallback) {
        // has() is checked first so that an absent key reaches the manager as null instead of
        // optInt's default of 0; a key that is present but not numeric still becomes 0.
        val pageNo = if (param.has("pageNo")) param.optInt("pageNo") else null
        val pageSize = if (param.has("pageSize")) param.optInt("pageSize") else null
        FavoriteManager.getInstance().getFavoriteList(host, pageNo, pageSize, {
            if (it == null) {
                callback.onFail(apiFail(event))
            } else {
                callback.onSuccess(apiOk(event).apply {
                    // The result is serialized with Gson and parsed again, so its JSON form must
                    // be an object; an array would make the JSONObject constructor throw.
                    put("data", JSONObject(gSon.toJson(it)))
                })
            }
        }, {
            callback.onFail(apiFail(event))
        })
    }

    private fun deleteFavorite(event: String, param: JSONObject, callback: ICallback) {
        // A missing appId reaches the manager as the empty string from optString, and the
        // manager's failure message is passed on unchanged.
        val appId = param.optString("appId")
        FavoriteManager.getInstance().removeFavorite(appId, host, object : FavoriteManager.FavoriteCallback {
            override fun onSuccess() {
                callback.onSuccess(null)
            }

            override fun onFail(result: String) {
                callback.onFail(apiFail(event, result))
            }
        })
    }
}

/*
 * Exposes the three background-fetch API names and forwards each call, by event name, to one
 * BackgroundFetchHandler. The handler is built lazily from the host's activity application and the
 * host on first use. An unknown event fails with a bare onFail.
 */
package com.syvonix.lib.applet.api.task

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.log.FLog
import org.json.JSONObject

internal class BackgroundFetchModule(host: Host) : BaseApi(host.activity) {

    private val backgroundFetchHandler: BackgroundFetchHandler by lazy {
        BackgroundFetchHandler(host.activity.application, host)
    }

    /**
     * These names must match the branches in invoke; a new API needs an entry in both places.
     */
    override fun apis(): Array<String> {
        return arrayOf("setBackgroundFetchToken", "getBackgroundFetchToken", "getBackgroundFetchData")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        FLog.d(TAG, "invoke: $event ; param: $param")
        when (event) {
            "setBackgroundFetchToken" -> backgroundFetchHandler.saveToken(event, param, callback)
            "getBackgroundFetchToken" -> backgroundFetchHandler.getToken(event, param, callback)
            "getBackgroundFetchData" -> backgroundFetchHandler.getFetchedData(event, param, callback)
            else -> callback.onFail()
        }
    }

    companion object {
        private const val TAG = "BackgroundFetchModule"
    }
}

/*
 * Answers the fourteen storage events listed in apis, each passed to the handler, with the event
 * name where the handler takes one. Through ApisManager the synchronous invoke is tried first, so
 * a name it returns null for falls through to the callback form.
 */
package com.syvonix.lib.applet.api.storage

import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import org.json.JSONObject

/**
 * The applet's local storage API; [StorageModuleHandler] does the work.
 */
class StorageModule(host: Host) : SyncApi(host.activity) {

    private val handler = StorageModuleHandler(host, this)

    /**
     * ApisManager registers this module under each name here, so an event left out is not routed
     * to this module.
     */
    override fun apis(): Array<String> = arrayOf(
        "setStorage", "setStorageSync", "batchSetStorage", "batchSetStorageSync",
        "getStorage", "getStorageSync", "batchGetStorage", "batchGetStorageSync",
        "removeStorage", "removeStorageSync", "clearStorage", "clearStorageSync",
        "getStorageInfo", "getStorageInfoSync"
    )

    /**
     * A Sync name arriving here falls to SyncApi's form, which runs the synchronous answer and
     * succeeds when its errMsg ends in :ok.
     */
    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        when (event) {
            "setStorage" -> handler.setStorage(event, param, callback)
            "batchSetStorage" -> handler.batchSetStorage(event, param, callback)
            "getStorage" -> handler.getStorage(event, param, callback)
            "batchGetStorage" -> handler.batchGetStorage(event, param, callback)
            "removeStorage" -> handler.removeStorage(param, callback)
            "clearStorage" -> handler.clearStorage(callback)
            "getStorageInfo" -> handler.getStorageInfo(callback)
            else -> super.invoke(event, param, callback)
        }
    }

    /**
     * Null for the callback names tells callers there is no immediate answer.
     */
    override fun invoke(event: String, param: JSONObject): String? = when (event) {
        "setStorageSync" -> handler.setStorageSync(event, param)
        "batchSetStorageSync" -> handler.batchSetStorageSync(event, param)
        "getStorageSync" -> handler.getStorageSync(event, param)
        "batchGetStorageSync" -> handler.batchGetStorageSync(event, param)
        "removeStorageSync" -> handler.removeStorageSync(event, param)
        "clearStorageSync" -> handler.clearStorageSync(event)
        "getStorageInfoSync" -> handler.getStorageInfoSync(event)
        else -> null
    }
}

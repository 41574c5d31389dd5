/*
 * Exposes the host's performance manager to applets, so entries can be added, queried, observed
 * and buffered, and a WebView can be preloaded. Four events go through the callback-based invoke.
 * getPerformanceEntries is answered only by the synchronous invoke, which returns a JSON string
 * directly. Every handler reaches the manager through host.getAppContext().
 */
package com.syvonix.lib.applet.api.performance

import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.AppletPermissionUtils
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.sdk.model.Performance
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class PerformanceApi(private val host: Host) : SyncApi(host.activity) {

    override fun apis(): Array<String> {
        return arrayOf(
            "addPerformance", "getPerformanceEntries", "enablePerformanceObserver", "setPerformanceBufferSize",
            "preloadWebview"
        )
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback?) {
        when (event) {
            "addPerformance" -> addPerformances(param, callback)
            "enablePerformanceObserver" -> enablePerformanceObserver2(param, callback)
            "setPerformanceBufferSize" -> setPerformanceBufferSize2(param, callback)
            "preloadWebview" -> preloadWebview(callback)
            else -> {
            }
        }
    }

    private fun preloadWebview(callback: ICallback?) {
        host.getAppContext().getWebViewManager().preloadWebView(host.finAppInfo, "manual")
        callback?.onSuccess(null)
    }

    private fun addPerformances(param: JSONObject, callback: ICallback?) {
        // optJSONArray gives null when the key is missing or is not an array, and that case ends
        // in onFail() with no message.
        val array = param.optJSONArray("performances")
        if (array != null) {
            try {
                val list: List<Performance> = gSon.fromJson(
                    array.toString(),
                    object : TypeToken<List<Performance>>() {}.type
                )
                // Entries are added one at a time, so an exception partway through leaves the
                // earlier entries in the manager.
                for (performance in list) {
                    host.getAppContext().getPerformanceManager().addPerformance(performance)
                }
                callback?.onSuccess(null)
            } catch (e: Exception) {
                FLog.e("PerformanceModule", null, e)
                callback?.fail(e.localizedMessage ?: "")
            }
        } else {
            callback?.onFail()
        }
    }

    private fun getPerformanceEntries(param: JSONObject): String {
        val name = param.optString("name")
        val entryType = param.optString("entryType")
        val result = ArrayList<Performance>()
        for (performance in host.getAppContext().getPerformanceManager().getPerformanceList()) {
            // Inner entries are never returned. An empty name or entryType means no filter on that
            // field, so name "" with entryType "mark" returns every non-inner entry of type mark.
            if (performance.isInnerEntry) {
                continue
            }
            if (name.isNotEmpty() && performance.name != name) {
                continue
            }
            if (entryType.isNotEmpty() && performance.entryType != entryType) {
                continue
            }
            result.add(performance)
        }
        return try {
            "{\"data\":" + gSon.toJson(result) + '}'
        } catch (e: Exception) {
            e.printStackTrace()
            "{\"data\":[]}"
        }
    }

    private fun enablePerformanceObserver2(param: JSONObject, callback: ICallback?) {
        val enable = param.optBoolean("enable")
        // A missing enable flag reads as false, and missing or null entryTypes become an empty
        // list.
        val entryTypes = AppletPermissionUtils.jsonArrayToList(param.optJSONArray("entryTypes")) ?: emptyList()
        host.getAppContext().getPerformanceManager().enablePerformanceObserver(enable, entryTypes)
        callback?.onSuccess(null)
    }

    private fun setPerformanceBufferSize2(param: JSONObject, callback: ICallback?) {
        // The size falls back to 30 when the key is absent or not a number.
        val size = param.optInt("size", 30)
        host.getAppContext().getPerformanceManager().setPerformanceBufferSize(size)
        callback?.onSuccess(null)
    }

    override fun invoke(event: String, param: JSONObject): String? {
        return if (event == "getPerformanceEntries") {
            getPerformanceEntries(param)
        } else {
            null
        }
    }
}

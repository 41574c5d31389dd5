/*
 * Passes three kinds of applet report to recording back ends. Custom events and APM error reports
 * go to the event recorder, along with the app identity fields from finAppInfo. Internal events go
 * to FinAppClient.appletToolManager. invoke picks the handler by event name, and apis lists the
 * same three names. Each handler calls callback.onFail when the param object or its required id is
 * missing. On the paths that record data, no handler calls the callback.
 */
package com.syvonix.lib.applet.api.handlers

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.NetworkUtils
import com.syvonix.lib.applet.modules.common.getEventRecorder
import com.syvonix.lib.applet.modules.ext.AppletPermissionUtils
import com.syvonix.lib.applet.modules.ext.getPathWithoutQuery
import com.syvonix.lib.applet.modules.ext.isNotEmpty
import com.syvonix.lib.applet.modules.ext.removeHtmlSuffix
import org.json.JSONObject

internal class ReportApi(private val host: Host) : BaseApi(host.activity) {

    private fun reportApmMonitor(param: JSONObject, callback: ICallback) {
        if (AppletPermissionUtils.isNullOrEmpty(param)) {
            callback.onFail()
            return
        }
        val eventType = param.optString("eventType")
        if (eventType.isNullOrBlank()) {
            callback.onFail()
            return
        }

        // Only "ErrorType" is handled. Any other non-blank eventType records nothing and leaves
        // the callback uncalled.
        when (eventType) {
            "ErrorType" -> {
                val eventName = param.optString("eventName")
                if (eventName.isNullOrBlank()) {
                    callback.onFail()
                    return
                }

                // optLong gives 0 when the field is absent, so a missing or non-positive timestamp
                // becomes the current time.
                var timestamp = param.optLong("timestamp")
                if (timestamp < 1) {
                    timestamp = System.currentTimeMillis()
                }

                // When payload is present, the object held inside param is the one modified here.
                // It gains "path", which is the current page path without its query and
                // ".html"-style suffix, and "net_name".
                val payload = param.optJSONObject("payload") ?: JSONObject()
                val finAppInfo = host.finAppInfo

                host.currentPage()?.pagePath?.also {
                    payload.put("path", it.getPathWithoutQuery().removeHtmlSuffix())
                }

                // The network type is lowercased, and "none" is used when no type is returned.
                val netType = NetworkUtils.getNetworkType(context)?.lowercase() ?: "none"
                payload.put("net_name", netType)

                // Every error recorded here uses the fixed category "js_error".
                getEventRecorder().recordApmMonitor(
                    finAppInfo.appId ?: "",
                    finAppInfo.appVersion,
                    finAppInfo.sequence,
                    finAppInfo.isGrayVersion,
                    finAppInfo.frameworkVersion,
                    finAppInfo.groupId,
                    host.storeConfig().apiServer,
                    "js_error",
                    eventName,
                    timestamp,
                    payload.toString(),
                    finAppInfo.from
                )
            }
        }
    }

    private fun reportEvent(param: JSONObject, callback: ICallback) {
        if (AppletPermissionUtils.isNullOrEmpty(param)) {
            callback.onFail()
            return
        }
        val eventId = param.optString("eventId")
        if (eventId.isNullOrBlank()) {
            callback.onFail()
            return
        }
        // data gets "event_name" set to eventId. Its own "timestamp" field, not one on param,
        // decides the recorded time.
        val data = param.optJSONObject("data") ?: JSONObject()
        data.put("event_name", eventId)

        var timestamp = data.optLong("timestamp")
        if (timestamp < 1) {
            timestamp = System.currentTimeMillis()
        }
        val finAppInfo = host.finAppInfo
        getEventRecorder().recordCustomEvent(
            finAppInfo.appId ?: "",
            finAppInfo.appVersion,
            finAppInfo.sequence,
            finAppInfo.isGrayVersion,
            finAppInfo.frameworkVersion,
            finAppInfo.groupId,
            host.storeConfig().apiServer,
            timestamp,
            data.toString(),
            finAppInfo.from
        )
    }

    private fun reportInternalEvent(param: JSONObject, callback: ICallback) {
        if (AppletPermissionUtils.isNullOrEmpty(param)) {
            callback.onFail()
            return
        }
        val eventId = param.optString("eventId")
        if (eventId.isNullOrBlank()) {
            callback.onFail()
            return
        }

        val finAppInfo = host.finAppInfo
        // For offline web apps, the applet view's page state is updated from the report. pagePath
        // and pageId are set only when they are non-empty, and a "page_show" event stamps the show
        // time. This step casts host to AppHost.
        if (finAppInfo.isOfflineWeb) {
            val appHost = host as AppHost
            val pagePath = param.optString("pagePath")
            val pageId = param.optString("pageId")
            if (pagePath.isNotEmpty()) {
                appHost.appletView?.pagePath = pagePath
            }
            if (pageId.isNotEmpty()) {
                appHost.appletView?.pageId = pageId
            }
            if ("page_show" == eventId) {
                appHost.appletView?.pageShowTime = System.currentTimeMillis()
            }
        }

        // The forwarded param is tagged "hot_start" or "cold_start" according to
        // host.isHotStart().
        param.put("startType", if (host.isHotStart()) "hot_start" else "cold_start")

        FinAppClient.appletToolManager.reportInternalEvent(
            finAppInfo.appId, eventId, param, finAppInfo
        )
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        // Event names not listed here are ignored without calling the callback.
        when (event) {
            "reportEvent" -> reportEvent(param, callback)
            "reportInternalEvent" -> reportInternalEvent(param, callback)
            "reportApmMonitor" -> reportApmMonitor(param, callback)
        }
    }

    override fun apis(): Array<String> {
        return arrayOf(
            "reportApmMonitor",
            "reportEvent",
            "reportInternalEvent"
        )
    }


}

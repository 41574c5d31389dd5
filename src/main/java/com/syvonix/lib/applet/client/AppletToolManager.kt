/*
 * Sends an applet's console lines to FLog at the matching level and reports its events to the
 * event recorder. Each report first finds the applet's FinAppInfo, through FinAppEnv for a running
 * applet. It then passes that info's version, sequence, gray flag, framework version, group, store
 * server and origin, with the current time. A report with no info found, or an internal event of
 * an unknown kind, records nothing and returns false.
 */
package com.syvonix.lib.applet.client

import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.getEventRecorder
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.sdk.api.IAppletToolManager
import org.json.JSONObject

/** The host app's tools for its applets: their console lines and their events, recorded for the store server. */
class AppletToolManager : IAppletToolManager {

    override fun addConsoleLog(logMsg: String, logLevel: IAppletToolManager.LogLevel, appletId: String,
                               callback: FinSimpleCallback<String>?) {
        // One tag per applet: appletId "a1" logs under "applet-console-a1".
        val tag = "applet-console-$appletId"
        when (logLevel) {
            IAppletToolManager.LogLevel.ERROR -> FLog.e(tag, logMsg)
            IAppletToolManager.LogLevel.WARN -> FLog.w(tag, logMsg)
            IAppletToolManager.LogLevel.INFO -> FLog.i(tag, logMsg)
            IAppletToolManager.LogLevel.LOG -> FLog.d(tag, logMsg)
        }
        // The callback, when given, gets the logged message back.
        callback?.onSuccess(logMsg)
    }

    /** A custom event of the running applet [appletId], named [eventId]. */
    override fun reportEvent(appletId: String, eventId: String, data: JSONObject?): Boolean {
        val info = FinAppEnv.getFinContext(appletId)?.finAppInfo ?: return false
        // put changes the caller's data itself: {"k":1} with eventId "buy" becomes
        // {"k":1,"event_name":"buy"}, and an event_name already there is replaced.
        getEventRecorder().recordCustomEvent(appletId, info.appVersion, info.sequence, info.isGrayVersion,
            info.frameworkVersion, info.groupId, info.finStoreConfig.apiServer, System.currentTimeMillis(),
            (data ?: JSONObject()).put("event_name", eventId).toString(), info.from)
        return true
    }

    /** An event the SDK's own page scripts report, of a kind the recorder keeps; false for any other. */
    override fun reportInternalEvent(appletId: String, eventId: String, data: JSONObject?, appInfo: FinAppInfo?): Boolean {
        // A given appInfo is used over the running applet's own.
        val info = appInfo ?: FinAppEnv.getFinContext(appletId)?.finAppInfo ?: return false
        val recorder = getEventRecorder()
        val apiUrl = info.finStoreConfig.apiServer
        val now = System.currentTimeMillis()
        // Only page_show reads data: a null data gives empty pageId and pagePath.
        when (eventId) {
            "page_show" -> recorder.recordPageShow(appletId, info.appVersion, info.sequence, info.isGrayVersion,
                info.frameworkVersion, info.groupId, apiUrl, data?.optString("pageId").orEmpty(),
                data?.optString("pagePath").orEmpty(), now, info.from)
            "element_click" -> recorder.recordElementClick(appletId, info.appVersion, info.sequence, info.isGrayVersion,
                info.frameworkVersion, info.groupId, apiUrl, now, info.from)
            "applet_share" -> recorder.recordAppletShare(appletId, info.appVersion, info.sequence, info.isGrayVersion,
                info.frameworkVersion, info.groupId, apiUrl, now, info.from)
            else -> return false
        }
        return true
    }
}

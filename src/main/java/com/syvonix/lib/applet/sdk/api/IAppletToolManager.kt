/*
 * Tool API for applets. It provides console log insertion with an optional async result callback,
 * and two event-report methods: the public one is declared to throw JSONException, and the
 * internal one also takes the FinAppInfo.
 */
package com.syvonix.lib.applet.sdk.api

import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import org.json.JSONException
import org.json.JSONObject

interface IAppletToolManager {
    /**
     * 用于插入到小程序中控台显示的内容，返回插入结果
     */
    fun addConsoleLog(logMsg: String,
                      logLevel: LogLevel,
                      appletId: String,
                      callback: FinSimpleCallback<String>? = null)

    /**
     * 上报事件，返回事件上传是否成功（只作为当前是否可以上传事件判断，返回结果不保证事件上传成功）
     */
    @Throws(JSONException::class)
    fun reportEvent(appletId: String, eventId: String, data: JSONObject?): Boolean

    /**
     * 上报小程序事件，返回事件上传是否成功（只作为当前是否可以上传事件判断，返回结果不保证事件上传成功）
     */
    fun reportInternalEvent(appletId: String, eventId: String, data: JSONObject?, appInfo: FinAppInfo?): Boolean

    /**
     * Severity levels passed to addConsoleLog.
     */
    enum class LogLevel {
        LOG,
        WARN,
        ERROR,
        INFO
    }
}

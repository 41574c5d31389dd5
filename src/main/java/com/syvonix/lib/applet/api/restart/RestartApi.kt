/*
 * Handles restartMiniProgram by splitting the given path into a page name and a query, then asking
 * the host to restart the applet there. Success is reported as soon as restartApplet returns, and
 * every incoming event and its parameters are logged first.
 */
package com.syvonix.lib.applet.api.restart

import com.syvonix.lib.applet.api.AbsApi
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.pageName
import com.syvonix.lib.applet.modules.log.FLog
import org.json.JSONObject

class RestartApi(private val host: Host) : AbsApi() {

    override fun apis(): Array<String> {
        return arrayOf("restartMiniProgram")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        FLog.d("RestartAppModule", "event: $event   param: $param ")
        when (event) {
            "restartMiniProgram" -> {
                val path = param.optString("path")
                if (path.isEmpty()) {
                    callback.onFail(apiFail(event, "fail invalid path"))
                    return
                }

                val pageName = path.pageName
                // The query is everything after the first "?", so "pages/a?x=1&y=2" gives
                // "x=1&y=2"; a path without "?" gives null.
                val query = if (path.contains("?")) {
                    path.substring(path.indexOf("?") + 1)
                } else null
                host.restartApplet(null, pageName, query)
                callback.onSuccess(null)
            }

            else -> {

            }
        }
    }


}

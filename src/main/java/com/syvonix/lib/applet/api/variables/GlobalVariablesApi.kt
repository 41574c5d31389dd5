/*
 * Answers getGlobalVariables synchronously with a JSON string built on the standard success
 * response; other events return null.
 */
package com.syvonix.lib.applet.api.variables

import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.service.WindowScriptInjector
import org.json.JSONObject

class GlobalVariablesApi(private val host: Host) : SyncApi(host.activity) {

    override fun apis(): Array<String> {
        return arrayOf(
            "getGlobalVariables"
        )
    }

    override fun invoke(event: String?, param: JSONObject?): String? {
        return if (event == "getGlobalVariables") {
            getGlobalVariables(event)
        } else {
            null
        }
    }

    private fun getGlobalVariables(event: String): String {
        return getSuccessRes(event)
            .put(
                "_launchOption",
                WindowScriptInjector.buildLaunchOptions(host.finAppInfo.startParams, host.appConfig)
            )
            .put("dataType", "String")
            .toString()
    }
}

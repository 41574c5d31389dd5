/*
 * Writes each applet performance record to FLog's debug output as Gson JSON tagged with the applet
 * id, so it shows only while FLog logging is enabled.
 */
package com.syvonix.lib.applet.modules.log_delegate

import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.sdk.model.Performance

/** Hands the applets' records on to the SDK's log. */
object LogDelegateManager {

    private const val TAG = "LogDelegate"

    @JvmStatic
    fun addPerformanceLog(finAppInfo: FinAppInfo, performance: Performance) {
        FLog.d(TAG, "performance ${finAppInfo.appId}: ${gSon.toJson(performance)}")
    }
}

/*
 * Decides whether an applet runs in debug mode by combining the host's configured debug policy
 * with the applet's own flag stored through AppletDebugStore.
 */
package com.syvonix.lib.applet.debug.mode

import android.content.Context

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo

object DebugModeResolver {

    @JvmStatic
    fun resolveDebugMode(context: Context, finAppConfig: FinAppConfig, appInfo: FinAppInfo): Boolean {
        when (finAppConfig.appletDebugMode) {
            FinAppConfig.AppletDebugMode.appletDebugModeForbiddenRelease -> {
                // Under this policy an applet whose appType is "release" never debugs, and any
                // other appType falls back to the stored per-applet flag.
                return if (appInfo.appType == "release") {
                    false
                } else {
                    isAppDebugEnabled(context, appInfo.appId)
                }
            }
            FinAppConfig.AppletDebugMode.appletDebugModeForbidden -> {
                return false
            }
            FinAppConfig.AppletDebugMode.appletDebugModeEnable -> {
                return true
            }
            else -> {
                return isAppDebugEnabled(context, appInfo.appId)
            }
        }
    }

    /**
     * A null appId yields false without touching the store.
     */
    private fun isAppDebugEnabled(context: Context, appId: String?): Boolean {
        return appId?.let { AppletDebugStore(context, it).isDebugEnabled() } ?: false
    }
}

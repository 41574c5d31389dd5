/*
 * Lets the host app learn when a user's authorization status for an applet scope changes. The
 * handler class is named by class name in the app config and built by reflection. getInstance
 * reads that name from whichever process it runs in.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.log.FLog

/**
 * 用户授权作用域状态回调适配
 */
interface IScopeStatusChangeHandler {

    /**
     * Called with the applet id, the scope name and its new status.
     */
    fun onScopeStatusChange(context: Context, appId: String, scope: String, status: AppletScopeBean.Status)

    companion object {

        private const val TAG = "IScopeStatusChangeHandler"

        internal fun getInstance(context: Context): IScopeStatusChangeHandler? {
            // In the applet process the name comes from the config of the host behind the current
            // FinAppHomeActivity. Elsewhere it comes from FinAppClient's config. Either way a
            // missing config gives null.
            val scopeStatusChangeHandlerClass = if (FinAppEnv.isAppletProcess) {
                val activity = FinAppProcessClient.getAppletProcessActivity()
                (activity as? FinAppHomeActivity)?.getHost()?.finAppConfig?.scopeStatusChangeHandlerClass
            } else {
                FinAppClient.finAppConfig?.scopeStatusChangeHandlerClass
            }

            return if (scopeStatusChangeHandlerClass != null) {
                try {
                    // A fresh instance is made on every call through the public no-argument
                    // constructor. Any exception, such as a missing class, no such constructor or
                    // a class of the wrong type, is logged and turned into null.
                    Class.forName(scopeStatusChangeHandlerClass).newInstance() as IScopeStatusChangeHandler
                } catch (e: Exception) {
                    FLog.e(TAG, null, e)
                    return null
                }
            } else {
                null
            }
        }
    }

}

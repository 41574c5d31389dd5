package com.syvonix.lib.applet.modules.applet_scope

import android.content.Context
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.chain.IScopeRequestChainCallback
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainParam
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainProcessor
import com.syvonix.lib.applet.modules.applet_scope.chain.node.PrivacyRequestScopeStatus
import com.syvonix.lib.applet.modules.applet_scope.chain.node.ScopeAuthStrategyChainNode
import com.syvonix.lib.applet.modules.applet_scope.chain.node.ScopeCheckAutoAuthorizeChainNode
import com.syvonix.lib.applet.modules.applet_scope.chain.node.ScopeFilterChainNode
import com.syvonix.lib.applet.modules.applet_scope.chain.node.ScopeRequestChainNode
import com.syvonix.lib.applet.rest.model.PrivacySetting
import com.syvonix.lib.applet.sdk.api.IScopeStatusChangeHandler
import com.syvonix.lib.applet.utils.HashUtils

/**
 * Keeps what an applet's user allowed it; its files are named per applet and user.
 */
class AppletScopeManager(private val context: Context, private val appId: String) {

    private val preferences get() = context.getSharedPreferences("fin_applet_scope_$appId", Context.MODE_PRIVATE)

    /** The scopes answered so far, with those stored as unset where [includeUnset]. */
    fun getAppletScopeList(includeUnset: Boolean): List<AppletScopeBean> = preferences.all.map { (scope, status) ->
        AppletScopeBean(scope, AppletScopeBean.Status.valueOf(status.toString()))
    }.filter { includeUnset || it.status != AppletScopeBean.Status.UNSET }

    /** Keeps [scopeBean]'s status and tells the host app's scope handler, if it names one. */
    fun updateAppletScope(scopeBean: AppletScopeBean) {
        preferences.edit().putString(scopeBean.scope, scopeBean.status.name).apply()
        IScopeStatusChangeHandler.getInstance(context)?.onScopeStatusChange(context, appId, scopeBean.scope, scopeBean.status)
    }

    /** Keeps the user's answer for [scope]. */
    fun authResultCallback(scope: String, allowed: Boolean) = updateAppletScope(
        AppletScopeBean(scope, if (allowed) AppletScopeBean.Status.ALLOW else AppletScopeBean.Status.DISALLOW)
    )

    /** A request marked always-request asks each of its scopes again. */
    fun getPrivacyRequestScopeStatus(scopeRequest: ScopeRequest, privacySetting: PrivacySetting?): PrivacyRequestScopeStatus =
        PrivacyRequestScopeStatus(
            emptyList(),
            if (scopeRequest.alwaysRequest) scopeRequest.requestScopeList.map { it.scope } else emptyList()
        )

    /** Before the user is asked for [scopes]: no host handler decides for them here, so the dialog asks. */
    fun preRequestAuth(scopes: Array<String>, callback: (Boolean) -> Unit) = callback(true)

    /**
     * Runs the request through the chain: scopes already answered, the description strategy, the
     * applet's auto-authorisation, then the user; [callback] gets whether all are allowed.
     */
    fun requestScope(host: Host, scopeRequest: ScopeRequest, callback: (Boolean) -> Unit) {
        val param = ScopeRequestChainParam(host.activity, host.finAppInfo, host.finAppConfig, this, scopeRequest)
        param.chainCallback = IScopeRequestChainCallback { callback(it.allow) }
        ScopeRequestChainProcessor().apply {
            addNode(ScopeFilterChainNode())
            addNode(ScopeAuthStrategyChainNode())
            addNode(ScopeCheckAutoAuthorizeChainNode())
            addNode(ScopeRequestChainNode())
        }.start(param)
    }

    companion object {
        /** The applet's local storage file for a user. */
        @JvmStatic
        fun getLocalPreferenceName(appId: String, userId: String): String = "fin_applet_storage_${appId}_$userId"

        /** The same file under a name that the ids' characters cannot break. */
        @JvmStatic
        fun getLocalMD5PreferenceName(appId: String, userId: String): String =
            HashUtils.hash(getLocalPreferenceName(appId, userId))
    }
}

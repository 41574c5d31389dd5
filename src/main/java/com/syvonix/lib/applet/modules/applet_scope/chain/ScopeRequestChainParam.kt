/*
 * Carries one scope request through the chain nodes. It holds the request inputs, the running
 * allow flag and the callback that a node calls when it ends the request.
 */
package com.syvonix.lib.applet.modules.applet_scope.chain

import androidx.fragment.app.FragmentActivity

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest

/**
 * allow starts true, and the filter node only ever ANDs stored grants into it, so once it turns
 * false it stays false for the rest of the chain.
 */
class ScopeRequestChainParam(
        val activity: FragmentActivity,
        val finAppInfo: FinAppInfo,
        val finAppConfig: FinAppConfig,
        val scopeManager: AppletScopeManager,
        val scopeRequest: ScopeRequest,
        var allow: Boolean = true
) {
    /**
     * 可能为null
     */
    var chainCallback: IScopeRequestChainCallback? = null
}

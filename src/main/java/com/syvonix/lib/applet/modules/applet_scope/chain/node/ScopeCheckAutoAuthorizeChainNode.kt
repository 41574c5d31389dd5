/*
 * Grants every requested scope when the global applet config enables auto authorize, saving each
 * one through the scope manager and ending the chain without calling later nodes.
 */
package com.syvonix.lib.applet.modules.applet_scope.chain.node

import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainParam
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainResult

/**
 * 开启小程序自动授权时，将请求的 scope 全部设为允许并直接回调结束请求
 */
class ScopeCheckAutoAuthorizeChainNode : AbsScopeChainNode() {

    override fun process(param: ScopeRequestChainParam) {
        // The flag comes from FinAppEnv, not from param.finAppConfig.
        if (!FinAppEnv.finAppConfig.isAppletAutoAuthorize) {
            nextNode?.process(param)
            return
        }
        param.scopeRequest.requestScopeList.forEach { scopeBean ->
            scopeBean.status = AppletScopeBean.Status.ALLOW
            param.scopeManager.updateAppletScope(scopeBean)
        }
        param.chainCallback?.onRequestDone(ScopeRequestChainResult().apply {
            // Reports the running flag, which earlier nodes may already have set to false, rather
            // than a fixed true.
            allow = param.allow
        })
    }
}

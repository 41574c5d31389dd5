/*
 * Asks the user to grant each requested scope in turn, one dialog at a time, and hands a single
 * allow or deny result down the chain. process builds one dialog helper per scope and wires every
 * helper's callback to one shared iterator, then shows the first dialog. Each allow moves the
 * iterator to the next scope, while any deny or failed pre-request ends the chain with allow set
 * to false.
 */
package com.syvonix.lib.applet.modules.applet_scope.chain.node

import com.syvonix.lib.applet.modules.applet_scope.AppletScopeDialogHelper
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainParam
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainResult

/**
 * 【请求授权】授权链节点：依次向用户请求授权
 */
class ScopeRequestChainNode : AbsScopeChainNode() {

    companion object {
        private const val TAG = "ScopeRequestChainNode"
    }

    /**
     * When false, only the first dialog skips preRequestAuth; later dialogs opened from allow()
     * still go through preRequestAuth.
     */
    var enablePreRequest = true

    override fun process(param: ScopeRequestChainParam) {
        //1. 准备待请求的权限列表
        val dialogHelperList = mutableListOf<AppletScopeDialogHelper>()
        // The iterator made here is shared by every callback, so advancing it in one dialog's
        // allow decides which dialog shows next.
        val helperList = param.scopeRequest.requestScopeList.map {
            AppletScopeDialogHelper(param.activity, param.finAppInfo, param.finAppConfig, param.scopeManager, it, null)
        }.run {
            dialogHelperList.addAll(this)
            dialogHelperList.iterator()
        }
        dialogHelperList.forEach { setScopeDialogCallback(param, it, helperList)}

        //2.从第一个scope开始依次弹出弹窗请求授权
        val nextDialog = helperList.next()
        if (!enablePreRequest) {
            nextDialog.show()
            return
        }
        param.scopeManager.preRequestAuth(arrayOf(nextDialog.scopeString)) {
            if (it) {
                nextDialog.show()
            } else {
                callbackOrNext(param, ScopeRequestChainResult().apply { setAllow(false) })
            }
        }
    }

    private fun setScopeDialogCallback(
        param: ScopeRequestChainParam,
        dialog: AppletScopeDialogHelper,
        dialogHelperList: Iterator<AppletScopeDialogHelper>
    ) {
        dialog.setRequestCallback(object : AppletScopeDialogHelper.RequestCallback {
            override fun allow() {
                // An exhausted iterator means every scope was allowed; with two scopes, the second
                // dialog's allow finds no next and reports true.
                if (!dialogHelperList.hasNext()) {
                    callbackOrNext(param, ScopeRequestChainResult().apply { setAllow(true) })
                    return
                }
                // 继续请求下一个scope
                val nextDialog = dialogHelperList.next()
                param.scopeManager.preRequestAuth(arrayOf(nextDialog.scopeString)) {
                    if (it) {
                        nextDialog.show()
                    } else {
                        callbackOrNext(param, ScopeRequestChainResult().apply { setAllow(false) })
                    }
                }
            }

            // The first deny stops the sequence, so the remaining dialogs are never shown.
            override fun deny() {
                callbackOrNext(param, ScopeRequestChainResult().apply { setAllow(false) })
            }
        })
    }
}

/*
 * Narrows a scope request down to the scopes that still need asking. It uses the app's stored
 * privacy setting, the scopes already recorded for the applet and the combined location grant.
 * Each dropped ask-once scope folds its stored grant into param.allow. If nothing is left, the
 * request ends here with that flag; otherwise the request list is rewritten in place before moving
 * on.
 */
package com.syvonix.lib.applet.modules.applet_scope.chain.node

import android.app.Application

import com.syvonix.lib.applet.store.StoreManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainParam
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainResult

/**
 * 过滤掉无需再次请求的 scope，全部过滤完时直接回调结束请求
 */
class ScopeFilterChainNode : AbsScopeChainNode() {

    companion object {
        private const val TAG = "ScopeFilterChainNode"

        private fun getPrivacyRequestScopeStatus(param: ScopeRequestChainParam): PrivacyRequestScopeStatus {
            // Unlike the auth strategy node, the stored privacy setting is looked up even for
            // offline applets.
            val privacySetting = StoreManager.getOrCreate(param.activity.applicationContext as Application).privacySettingStore
                    .findById(param.finAppInfo.appId)

            return param.scopeManager.getPrivacyRequestScopeStatus(param.scopeRequest, privacySetting)
        }
    }

    override fun process(param: ScopeRequestChainParam) {
        val status = getPrivacyRequestScopeStatus(param)
        val requestOnceScopeNames = status.requestOnceScopeNames
        val alwaysRequestScopeNames = status.alwaysRequestScopeNames
        // An always-request with no ask-once scopes passes through untouched, skipping the
        // location handling below as well.
        if (param.scopeRequest.alwaysRequest && requestOnceScopeNames.isEmpty()) {
            nextNode?.process(param)
            return
        }

        val currentAppletScopeList = param.scopeManager.getAppletScopeList(false)
        val locationScopeStatus = AppletScopeBean.getCombineLocationScopeStatus(currentAppletScopeList)

        // Work on a copy so that removals during the walk do not touch the request until the final
        // rewrite.
        val requestScopeList = param.scopeRequest.requestScopeList.toMutableList()
        val requestScopeIt = requestScopeList.listIterator()
        while (requestScopeIt.hasNext()) {
            val requestScope = requestScopeIt.next()
            val currentAppletScope = currentAppletScopeList.firstOrNull {
                it.scope == requestScope.scope
            }
            if (currentAppletScope == null) {
                // A location scope with no record is dropped, without changing param.allow, when
                // location is already at least allowed while in use.
                if (requestScope.isLocationScope
                        && locationScopeStatus.isAtLeastAllowWhenUsing()
                        && requestScope.scope !in alwaysRequestScopeNames
                ) {
                    // 第一次请求 scope = 至少使用期间请求，那么直接授权
                    requestScopeIt.remove()
                }
                continue
            }
            // 是位置权限，并且是允许使用期间权限，但是当前 scope 未授权，则设为授权
            if (currentAppletScope.isLocationScope
                    && locationScopeStatus.isAtLeastAllowWhenUsing()
                    && currentAppletScope.isAllow.not()) {
                // This runs before the isAllow check below, so the upgraded location scope then
                // counts as allowed. The change is made on the in-memory bean and is not saved
                // through the scope manager here.
                currentAppletScope.status = AppletScopeBean.Status.ALLOW
            }
            if (requestScope.scope in alwaysRequestScopeNames) {
                // 一直请求，就不过滤
                continue
            }
            // Scopes listed in defaultAlwaysRequestScopeNames that are not ask-once stay in the
            // list. For example, with ask-once scopes a (allowed) and b (denied) both recorded,
            // allow goes true and then false, both are removed, and the callback gets false.
            if (requestScope.scope in requestOnceScopeNames || requestScope.scope !in ScopeRequest.defaultAlwaysRequestScopeNames) {
                // 单次请求，如果当前是允许的，则设为总的允许了，并进行该scope的过滤掉
                param.allow = param.allow && currentAppletScope.isAllow
                requestScopeIt.remove()
            }
        }
        if (requestScopeList.isEmpty()) {
            // 列表为空了，就回调结束
            param.chainCallback?.onRequestDone(ScopeRequestChainResult().apply {
                allow = param.allow
            })
        } else {
            param.scopeRequest.requestScopeList.apply {
                clear()
                // Later nodes read param.scopeRequest, so the same list object is refilled rather
                // than replaced.
                addAll(requestScopeList)
            }
            nextNode?.process(param)
        }
    }
}

/*
 * Ends a scope request early when the app config's auth description strategy is 2 and none of the
 * requested scopes has a description to show. Descriptions come first from the permission object
 * in the applet's appJson, and otherwise from the privacy setting stored for the app id. Offline
 * applets skip that stored setting. Scopes without any description are marked DISALLOW on the
 * request itself, so later nodes see that status.
 */
package com.syvonix.lib.applet.modules.applet_scope.chain.node

import android.app.Application
import android.content.Context

import com.syvonix.lib.applet.store.StoreManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainParam
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainResult
import com.syvonix.lib.applet.modules.ext.isEmptyPermission
import com.syvonix.lib.applet.rest.model.PrivacySetting

import org.json.JSONObject

class ScopeAuthStrategyChainNode : AbsScopeChainNode(
) {

    companion object {
        private const val TAG = "ScopeAuthStrategyChainNode"

        /**
         * 是否进行授权策略
         */
        fun isForbiddenStrategy(authDescStrategy: Int): Boolean {
            return authDescStrategy == 2
        }

        fun getNotForbiddenScope(
                context: Context,
                scopeRequest: ScopeRequest,
                privacySetting: PrivacySetting?,
                appJson: String?
        ): ArrayList<AppletScopeBean> {
            // These beans are the request's own objects, so the status changes below stay on the
            // request after this call.
            val scopeList = scopeRequest.requestScopeList
            val appJsonPermission = if (appJson != null) {
                // A malformed appJson makes JSONObject throw JSONException, which is not caught
                // here.
                JSONObject(appJson).optJSONObject("permission")
            } else null
            // With neither source available, every scope is refused at once, for example an
            // offline applet whose permission object isEmptyPermission treats as empty.
            if (privacySetting == null && isEmptyPermission(appJsonPermission)) {
                scopeList.forEach {
                    it.status = AppletScopeBean.Status.DISALLOW
                }
                return ArrayList()
            }
            scopeList.forEach {
                val permissionId = AppletScopeBean.scopeToPermissionId(it.scope)
                // appJson里的permission优先
                var desc = appJsonPermission?.optJSONObject(it.scope)?.optString("desc")
                if (desc.isNullOrEmpty() && privacySetting != null) {
                    desc = privacySetting.getPrivacyPermissionShowDesc(context, permissionId)
                }
                if (desc.isNullOrEmpty()) {
                    it.status = AppletScopeBean.Status.DISALLOW
                }
            }
            // The filter checks status, not desc, so a bean that already arrived as DISALLOW is
            // dropped even when it has a description. For example, scopes A and B with only A
            // described return [A].
            return scopeList.filterTo(ArrayList()) { it.status != AppletScopeBean.Status.DISALLOW }
        }
    }

    override fun process(param: ScopeRequestChainParam) {
        val authDescStrategy = param.finAppConfig.authDescStrategy
        // Any other strategy value skips this check entirely.
        if (!isForbiddenStrategy(authDescStrategy)) {
            nextNode?.process(param)
            return
        }

        val isOfflineApplet = param.finAppInfo.isOfflineApplet
        val privacySetting = if (isOfflineApplet) {
            null
        } else {
            StoreManager.getOrCreate(param.activity.applicationContext as Application).privacySettingStore.findById(param.finAppInfo.appId)
        }

        val scopeList = getNotForbiddenScope(
                param.activity,
                param.scopeRequest,
                privacySetting,
                param.finAppInfo.appJson
        )
        // The returned list is only tested for emptiness, and the next node gets the same request,
        // including beans now marked DISALLOW.
        if (scopeList.isEmpty()) {
            // 因为没有可以授权的scope，所以非法
            disAllowAll(param)
        } else {
            nextNode?.process(param)
        }
    }

    /**
     * 将全部scope拒绝，回调结束请求
     */
    private fun disAllowAll(param: ScopeRequestChainParam) {
        // Only the callback result carries the refusal, since no scope is written through the
        // scope manager here. A null callback leaves the request unanswered.
        param.chainCallback?.onRequestDone(ScopeRequestChainResult().apply {
            allow = false
        })
    }
}

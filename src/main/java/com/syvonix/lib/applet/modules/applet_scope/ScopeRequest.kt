package com.syvonix.lib.applet.modules.applet_scope

import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean

/** The scopes one API call needs; [alwaysRequest] asks the user again even where an answer is stored. */
class ScopeRequest {
    val requestScopeList = mutableListOf<AppletScopeBean>()
    var alwaysRequest = false

    fun addScope(scope: String) {
        requestScopeList.add(AppletScopeBean(scope))
    }

    companion object {
        /** Scopes asked again each time unless the privacy setting asks them once. */
        val defaultAlwaysRequestScopeNames = listOf("scope.userInfo")
    }
}

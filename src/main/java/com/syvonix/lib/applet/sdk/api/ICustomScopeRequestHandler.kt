/*
 * Scope request hook: the default onScopeRequest returns false without calling scopeResult, and
 * autoWriteScopeAfterRequest defaults to true for every scope.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo
import callbacks.ConfirmCallback

open class ICustomScopeRequestHandler {

    open fun onScopeRequest(context: Context, appInfo: FinAppInfo, scopeInfo: ScopeInfo, scopeResult: ConfirmCallback): Boolean {
        return false
    }

    open fun autoWriteScopeAfterRequest(context: Context, appInfo: FinAppInfo, scopeInfo: ScopeInfo): Boolean {
        return true
    }
}

/*
 * Shows one dialog that cannot be cancelled, asking for one scope. Either button, or the custom
 * handler's invokers, leads to answer, which stores the status through the scope manager and then
 * calls the callback. If the callback is not set before the user answers, the answer is only
 * stored.
 */
package com.syvonix.lib.applet.modules.applet_scope

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.factory.ScopeDialogCustomHandler

/**
 * Asks the user for one scope; the answer is stored with the applet's scopes and told to the
 * [RequestCallback]. A [ScopeDialogCustomHandler] may add its own view and answer for the user.
 */
class AppletScopeDialogHelper(
    private val activity: FragmentActivity,
    private val finAppInfo: FinAppInfo,
    private val finAppConfig: FinAppConfig,
    private val scopeManager: AppletScopeManager,
    private val scopeBean: AppletScopeBean,
    private val customHandler: ScopeDialogCustomHandler?
) {

    interface RequestCallback {
        fun allow()
        fun deny()
    }

    private var requestCallback: RequestCallback? = null

    val scopeString: String get() = scopeBean.scope

    fun setRequestCallback(callback: RequestCallback) {
        requestCallback = callback
    }

    fun show() {
        val builder = AlertDialog.Builder(activity)
            .setTitle(finAppInfo.appTitle)
            .setMessage(activity.getString(R.string.fin_applet_scope_request, AppletScopeBean.scopeToPermissionId(scopeString)))
            .setCancelable(false)
            .setPositiveButton(R.string.fin_applet_scope_allow) { _, _ -> answer(AppletScopeBean.Status.ALLOW) }
            .setNegativeButton(R.string.fin_applet_scope_deny) { _, _ -> answer(AppletScopeBean.Status.DISALLOW) }
        // The handler's view, if it gives one, is added to the dialog alongside the message.
        customHandler?.onCustomView(activity, finAppInfo, scopeBean)?.let { builder.setView(it) }
        val dialog = builder.show()
        customHandler?.apply {
            // The invokers are set after show so they can dismiss this dialog. A null status from
            // the handler counts as ALLOW. Any other status is stored as given, and the callback
            // then follows isAllow.
            allowInvoker = { dialog.dismiss(); answer(it ?: AppletScopeBean.Status.ALLOW) }
            denyInvoker = { dialog.dismiss(); answer(AppletScopeBean.Status.DISALLOW) }
        }
    }

    private fun answer(status: AppletScopeBean.Status) {
        scopeBean.status = status
        scopeManager.updateAppletScope(scopeBean)
        // The stored status decides the callback, so a handler status that isAllow does not accept
        // leads to deny.
        if (scopeBean.isAllow) requestCallback?.allow() else requestCallback?.deny()
    }
}

package com.syvonix.lib.applet.sdk.api.request

import com.syvonix.lib.applet.client.FinAppInfo

/**
 * A request to start an applet; [toFinAppInfo] is the applet it names.
 */
abstract class IFinAppletRequest {

    private var forceUpdate = false

    abstract fun getType(): Type

    fun setForceUpdate(forceUpdate: Boolean) {
        this.forceUpdate = forceUpdate
    }

    open fun toFinAppInfo(): FinAppInfo = FinAppInfo().apply { setForceUpdate(forceUpdate) }

    enum class Type { REMOTE, LOCAL_INTERFACE, DECRYPT, QRCODE, LOCAL }
}

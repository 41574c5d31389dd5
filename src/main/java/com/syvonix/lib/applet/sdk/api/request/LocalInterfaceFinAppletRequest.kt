/*
 * Chainable request that launches an applet by appId against a given API server, always typed
 * LOCAL_INTERFACE. Each setter stores its value and returns this, so calls can be chained.
 * toFinAppInfo then turns the collected values into a FinAppInfo on top of the base class's info.
 */
package com.syvonix.lib.applet.sdk.api.request

import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppInfo.StartParams
import com.syvonix.lib.applet.model.DebugInfo
import com.syvonix.lib.applet.modules.store.FinAppletType

class LocalInterfaceFinAppletRequest(
    private val apiServer: String,
    private val appId: String
) : IFinAppletRequest() {

    /**
     * The applet type defaults to RELEASE unless setAppType is called.
     */
    private var appType: FinAppletType = FinAppletType.RELEASE
    private var debugInfo: DebugInfo? = null
    private var extraData: Map<String, Any>? = null
    private var startParams: StartParams? = null

    fun getApiServer(): String {
        return apiServer
    }

    fun getAppId(): String {
        return appId
    }

    fun getAppType(): FinAppletType {
        return appType
    }

    fun getDebugInfo(): DebugInfo? {
        return debugInfo
    }

    fun getExtraData(): Map<String, Any>? {
        return extraData
    }

    fun getStartParams(): StartParams? {
        return startParams
    }

    override fun getType(): Type {
        return Type.LOCAL_INTERFACE
    }

    fun setAppType(appType: FinAppletType): LocalInterfaceFinAppletRequest {
        this.appType = appType
        return this
    }

    fun setDebugInfo(debugInfo: DebugInfo): LocalInterfaceFinAppletRequest {
        this.debugInfo = debugInfo
        return this
    }

    fun setExtraData(extraData: Map<String, Any>?): LocalInterfaceFinAppletRequest {
        this.extraData = extraData
        return this
    }

    /**
     * Passes the flag to the base class's setter, so the value is held there, not in this class.
     */
    fun forceUpdate(forceUpdate: Boolean): LocalInterfaceFinAppletRequest {
        setForceUpdate(forceUpdate)
        return this
    }

    fun setStartParams(startParams: StartParams?): LocalInterfaceFinAppletRequest {
        this.startParams = startParams
        return this
    }

    /**
     * Starts from the base info so the fields it sets are kept, then overwrites them. For example
     * the request type becomes the string "LOCAL_INTERFACE" and the app type becomes
     * appType.value. Null start params, extra data or debug info are passed on as null.
     */
    override fun toFinAppInfo(): FinAppInfo {
        val info = super.toFinAppInfo()
        info.setAppId(appId)
        info.setRequestType(getType().name)
        info.setAppType(appType.value)
        info.setStartParams(startParams)
        info.setExtraData(extraData)
        info.setDebugInfo(debugInfo)
        return info
    }

}

/*
 * Network configuration a host supplies: a socket factory, a proxy selector and an optional DNS
 * lookup, plus which NetWorkAPI kinds are delegated.
 */
package com.syvonix.lib.applet.sdk.api

import java.net.InetAddress
import java.net.ProxySelector
import javax.net.SocketFactory

abstract class IAppletNetWorkConfigHandler {

    abstract fun getSocketFactory(): SocketFactory?

    abstract fun getProxySelector(): ProxySelector?

    open fun delegateAPIs(): List<NetWorkAPI> {
        return listOf(NetWorkAPI.Request, NetWorkAPI.UploadFile, NetWorkAPI.DownloadFile, NetWorkAPI.ImageLoad)
    }

    /**
     * Calls delegateAPIs on each check, so an override that returns an empty list delegates none.
     */
    internal fun isAPIDelegated(api: NetWorkAPI): Boolean {
        return delegateAPIs().contains(api)
    }

    open fun getInetAddressFromDNS(hostname: String): List<InetAddress>? {
        return null
    }
}

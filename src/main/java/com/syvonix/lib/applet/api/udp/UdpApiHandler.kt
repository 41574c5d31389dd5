/*
 * Routes the four UDP calls named in apis() from invoke to private handlers that check the JSON
 * params and forward them to one UdpSocketManager, returning a JSON result string. The manager is
 * created on the first invoke, and onDestroy closes it only if it exists, so onDestroy before any
 * call does nothing. Each handler first rejects empty params and a blank socketId, then reads its
 * own fields, calls the manager and wraps the answer with getSuccessRes or getFailureRes.
 */
package com.syvonix.lib.applet.api.udp

import android.util.Base64
import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.isNullOrEmpty
import org.json.JSONObject

class UdpApiHandler(private val host: Host) : SyncApi(host.activity) {

    /**
     * Assigned only in invoke, so the private handlers work only when reached through invoke.
     */
    private lateinit var udpSocketManager: UdpSocketManager

    companion object {

        internal const val API_CREATE_UDP_SOCKET = "createUDPSocket"
        internal const val API_BIND_UDP_PORT = "bindUDPPort"
        internal const val API_SEND_UDP_MESSAGE = "sendUDPMessage"
        internal const val API_CLOSE_UDP_SOCKET = "closeUDPSocket"

    }

    private fun bindUdpPort(param: JSONObject): String {
        if (param.isNullOrEmpty()) {
            return getFailureRes(API_BIND_UDP_PORT, "param is empty")
        }
        val socketId = param.optString("socketId")
        if (socketId.isNullOrBlank()) {
            return getFailureRes(API_BIND_UDP_PORT, "socketId is $socketId")
        }
        // A missing port, or an explicit -1, becomes null, which makes UdpSocket bind a free port
        // chosen by the system or keep the port already bound.
        val port = param.optInt("port", -1)
        val result = udpSocketManager.bindPort(socketId, if (port == -1) null else port)
        val boundPort = result.first
        // Success needs a non-null, non-negative port; otherwise the socket's error message is
        // used, or a text naming the port when there is none.
        if (boundPort != null && boundPort >= 0) {
            return getSuccessRes(API_BIND_UDP_PORT)
                .put("port", boundPort)
                .toString()
        }
        val errMsg = result.second
        return getFailureRes(API_BIND_UDP_PORT, if (errMsg.isNullOrBlank()) "bound port is $boundPort" else errMsg)
    }

    private fun closeUdpSocket(param: JSONObject): String {
        if (param.isNullOrEmpty()) {
            return getFailureRes(API_CLOSE_UDP_SOCKET, "param is empty")
        }
        val socketId = param.optString("socketId")
        if (socketId.isNullOrBlank()) {
            return getFailureRes(API_CLOSE_UDP_SOCKET, "socketId is $socketId")
        }
        // Only an unknown socketId fails here; a known socket that was never bound still reports
        // success.
        return if (udpSocketManager.closeSocket(socketId)) {
            getSuccessRes(API_CLOSE_UDP_SOCKET).toString()
        } else {
            getFailureRes(API_CLOSE_UDP_SOCKET, "UDP Socket with socketId $socketId does not exist")
        }
    }

    private fun createUdpSocket(param: JSONObject): String {
        if (param.isNullOrEmpty()) {
            return getFailureRes(API_CREATE_UDP_SOCKET, "param is empty")
        }
        val socketId = param.optString("socketId")
        if (socketId.isNullOrBlank()) {
            return getFailureRes(API_CREATE_UDP_SOCKET, "socketId is $socketId")
        }
        // Creating only registers the id; no network socket exists until bindUdpPort runs.
        return if (udpSocketManager.createSocket(socketId)) {
            getSuccessRes(API_CREATE_UDP_SOCKET).toString()
        } else {
            getFailureRes(API_CREATE_UDP_SOCKET, "UDP Socket with socketId $socketId already exist")
        }
    }

    private fun sendUdpMessage(param: JSONObject): String {
        if (param.isNullOrEmpty()) {
            return getFailureRes(API_SEND_UDP_MESSAGE, "param is empty")
        }
        val socketId = param.optString("socketId")
        if (socketId.isNullOrBlank()) {
            return getFailureRes(API_SEND_UDP_MESSAGE, "socketId is $socketId")
        }
        val address = param.optString("address")
        if (address.isNullOrBlank()) {
            return getFailureRes(API_SEND_UDP_MESSAGE, "address is $address")
        }
        // Unlike bindUdpPort, a port is required here; only an absent value or -1 is refused, and
        // other numbers go to the packet as given.
        val port = param.optInt("port", -1)
        if (port == -1) {
            return getFailureRes(API_SEND_UDP_MESSAGE, "port is $port")
        }
        // isNull is true both for a missing key and for an explicit JSON null.
        if (param.isNull("message")) {
            return getFailureRes(API_SEND_UDP_MESSAGE, "message is null")
        }
        // The message arrives as Base64 text and is decoded to raw bytes; a malformed string
        // returns a failure instead of throwing.
        val message = try {
            Base64.decode(param.optString("message"), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return getFailureRes(API_SEND_UDP_MESSAGE, "message is not valid Base64")
        }
        // offset defaults to 0 when absent.
        val offset = param.optInt("offset")
        // A missing or negative length sends the decoded message from offset to its end. For example, 12 decoded
        // bytes with no length sends bytes 0 to 11.
        val length = param.optInt("length", -1).let {
            if (it < 0) {
                message.size - offset
            } else {
                it
            }
        }
        val result = udpSocketManager.sendMessage(socketId, address, port, message, offset, length)
        // A null result means the packet was sent; any string, even an empty one, becomes the
        // failure message.
        return result?.let {
            getFailureRes(API_SEND_UDP_MESSAGE, it)
        } ?: getSuccessRes(API_SEND_UDP_MESSAGE).toString()
    }

    override fun apis(): Array<String> {
        return arrayOf(
            API_CREATE_UDP_SOCKET,
            API_BIND_UDP_PORT,
            API_SEND_UDP_MESSAGE,
            API_CLOSE_UDP_SOCKET
        )
    }

    override fun onDestroy() {
        if (::udpSocketManager.isInitialized) {
            udpSocketManager.closeAll()
        }
    }

    /**
     * Returns null for events this handler does not own.
     */
    override fun invoke(event: String, param: JSONObject): String? {
        if (!::udpSocketManager.isInitialized) {
            udpSocketManager = UdpSocketManager(host)
        }
        return when (event) {
            API_CREATE_UDP_SOCKET -> createUdpSocket(param)
            API_BIND_UDP_PORT -> bindUdpPort(param)
            API_SEND_UDP_MESSAGE -> sendUdpMessage(param)
            API_CLOSE_UDP_SOCKET -> closeUdpSocket(param)
            else -> null
        }
    }

}

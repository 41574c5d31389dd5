/*
 * Keeps UdpSocket objects in a list and forwards create, bind, send and close calls to the entry
 * whose socket id matches, found by a linear search. It also acts as every socket's callback,
 * turning received datagrams and errors into JSON strings passed to the host as onUDPMessage and
 * onUDPError. bindPort and sendMessage answer an unknown id with the same does-not-exist text.
 */
package com.syvonix.lib.applet.api.udp

import com.syvonix.lib.applet.main.host.Host
import org.json.JSONObject

class UdpSocketManager(
    private val host: Host
) : UdpSocket.UdpCallback {

    private val udpSockets by lazy(SocketListFactory)

    private fun socketNotExistMessage(socketId: String) = "UDP Socket with socketId \"$socketId\" does not exist"

    fun closeAll() {
        udpSockets.forEach {
            it.close()
        }
        udpSockets.clear()
    }

    /**
     * Closing leaves the entry in the list, so the id still blocks createSocket and can be bound
     * again.
     */
    fun closeSocket(socketId: String): Boolean {
        val udpSocket = udpSockets.find { it.getSocketId() == socketId }
        udpSocket?.let {
            it.close()
            return true
        }
        return false
    }

    fun bindPort(socketId: String, port: Int?): Pair<Int?, String?> {
        return udpSockets.find { it.getSocketId() == socketId }?.bindPort(port) ?: Pair(null, socketNotExistMessage(socketId))
    }

    fun createSocket(socketId: String): Boolean {
        // When no socket has this id, the let block adds one and returns true from the function;
        // otherwise execution falls through to false.
        udpSockets.find { it.getSocketId() == socketId } ?: let {
            udpSockets.add(UdpSocket(socketId, this))
            return true
        }
        return false
    }

    fun sendMessage(socketId: String, address: String, port: Int, message: ByteArray, offset: Int, length: Int): String? {
        val udpSocket = udpSockets.find { it.getSocketId() == socketId }
        return if (udpSocket != null) {
            udpSocket.sendMessage(address, port, message, offset, length)
        } else {
            socketNotExistMessage(socketId)
        }
    }

    /**
     * Called on a socket's receive thread; message is already Base64 text, and size is the byte
     * count before encoding.
     */
    override fun onMessage(
        socketId: String,
        address: String,
        family: String,
        port: Int,
        size: Int,
        message: String
    ) {
        try {
            val json = JSONObject()
                .put("socketId", socketId)
                .put("address", address)
                .put("family", family)
                .put("port", port)
                .put("size", size)
                .put("message", message)
            host.sendToServiceJSBridge("onUDPMessage", json.toString(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The error event carries only the message and no socketId.
     */
    override fun onError(errMsg: String) {
        try {
            val json = JSONObject().put("errMsg", errMsg)
            host.sendToServiceJSBridge("onUDPError", json.toString(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private object SocketListFactory : () -> MutableList<UdpSocket> {
        override fun invoke(): MutableList<UdpSocket> {
            return mutableListOf()
        }
    }

}

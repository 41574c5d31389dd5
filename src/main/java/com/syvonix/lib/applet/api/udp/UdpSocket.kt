/*
 * Wraps one DatagramSocket under a fixed socket id. bindPort opens the socket and starts a
 * background thread that loops on receive, encodes each datagram as Base64 and reports it through
 * UdpCallback, while sendMessage writes packets through the same socket. Rebinding to another port
 * closes the old socket, which ends its thread through the receive exception, and starts a new
 * thread that replaces the thread field. bindPort holds the object's lock, and the receive thread
 * takes the same lock before it closes on error.
 */
package com.syvonix.lib.applet.api.udp

import android.util.Base64
import com.syvonix.lib.applet.modules.log.FLog
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet6Address
import java.net.InetAddress
import java.net.SocketException

class UdpSocket(
    private val socketId: String,
    private val callback: UdpCallback,
) {

    companion object {

        private const val TAG = "UDPSocket"

    }

    /**
     * One 1024-byte buffer and one packet are reused for every receive, so a longer datagram is
     * cut to 1024 bytes.
     */
    private val receiveByte by lazy(ReceiveBufferFactory)
    private val datagramPacket by lazy { DatagramPacket(receiveByte, receiveByte.size) }

    private var socket: DatagramSocket? = null
    @Volatile
    private var thread: Thread? = null
    /**
     * Cleared by close to end the receive loop and set to true again by each startReceiving.
     */
    private var running = false
    @Volatile
    private var localPort: Int? = null

    @Synchronized
    fun bindPort(port: Int?): Pair<Int?, String?> {
        var error: SocketException?
        when {
            port == null -> {
                // 使用随机可用端口，如果已有绑定的端口，则保持不变
                if (localPort == null) {
                    try {
                        socket = DatagramSocket()
                        localPort = socket?.localPort
                        startReceiving()
                        error = null
                    } catch (e: SocketException) {
                        error = e
                        e.printStackTrace()
                    }
                } else {
                    error = null
                }
            }
            localPort == null -> {
                try {
                    socket = DatagramSocket(port)
                    localPort = socket?.localPort
                    startReceiving()
                    error = null
                } catch (e: SocketException) {
                    error = e
                    e.printStackTrace()
                }
            }
            else -> {
                // Close the current socket only when a different port is requested, then bind again
                if (port != localPort) {
                    close()
                }
                try {
                    socket = DatagramSocket(port)
                    localPort = socket?.localPort
                    startReceiving()
                    error = null
                } catch (e: SocketException) {
                    error = e
                    e.printStackTrace()
                }
            }
        }
        // Pairs the port recorded after the attempt with the caught exception's message, or with
        // null when nothing was caught; a failed bind that follows close leaves the port null.
        return Pair(localPort, error?.localizedMessage)
    }

    fun getSocketId() = socketId

    /**
     * Not synchronized itself; it runs under the lock only when called from bindPort or
     * receiveLoop. Closing the socket makes a blocked receive throw, so the receive thread then
     * reports onError before it exits.
     */
    fun close() {
        running = false
        try {
            thread?.interrupt()
        } catch (t: Exception) {
            t.printStackTrace()
        }
        socket?.close()
        localPort = null
    }

    fun sendMessage(address: String, port: Int, message: ByteArray, offset: Int, length: Int): String? {
        FLog.d(TAG, "sendMessage : $address, $port, $message, $offset, $length")
        try {
            val addr = InetAddress.getByName(address)
            // Offset and length choose the slice of message to send; a socket that was never bound
            // fails with the text "Socket is not bound".
            val datagramPacket = DatagramPacket(message, offset, length, addr, port)
            (socket ?: throw SocketException("Socket is not bound")).send(datagramPacket)
            if (FLog.isEnableLog) {
                FLog.d(TAG, "sendMessage succeed : ${String(message)}, $address, $port")
            }
            return null
        } catch (e: Exception) {
            if (FLog.isEnableLog) {
                FLog.d(TAG, "sendMessage failed : ${String(message)}, $address, $port")
            }
            // Returns null on success and the exception's message, or an empty string, on any
            // failure, including an unknown host.
            return e.message ?: ""
        }
    }

    private fun startReceiving() {
        // The new thread replaces any earlier one in the field, and receiveLoop compares against
        // that field before closing.
        thread = Thread { receiveLoop() }.also {
            running = true
            it.start()
        }
    }

    private fun receiveLoop() {
        while (running) {
            try {
                socket?.receive(datagramPacket)
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onError(e.message ?: "")
                // A thread replaced by a later bind must not close the socket that replaced it.
                synchronized(this) {
                    if (thread === Thread.currentThread()) {
                        close()
                    }
                }
                break
            }
            // length is the size of the datagram just received, so only those bytes of the shared
            // buffer are encoded.
            val length = datagramPacket.length
            val base64Result = Base64.encodeToString(datagramPacket.data, 0, length, Base64.NO_WRAP)
            FLog.d(TAG, "receiveMessage message : $base64Result")
            val remoteAddress = datagramPacket.address
            // Any address that is not IPv6 is reported as IPv4.
            val family = when (remoteAddress) {
                is Inet6Address -> "IPv6"
                else -> "IPv4"
            }
            callback.onMessage(
                socketId,
                remoteAddress.hostAddress,
                family,
                datagramPacket.port,
                length,
                base64Result
            )
            // receive shrinks the packet length to the size of the last datagram; restoring the
            // full buffer size stops later, larger datagrams from being cut to that size.
            datagramPacket.length = receiveByte.size
        }
    }

    interface UdpCallback {
        fun onMessage(
            socketId: String,
            address: String,
            family: String,
            port: Int,
            size: Int,
            message: String
        )

        fun onError(errMsg: String)
    }

    private object ReceiveBufferFactory : () -> ByteArray {
        override fun invoke(): ByteArray {
            return ByteArray(1024)
        }
    }

}

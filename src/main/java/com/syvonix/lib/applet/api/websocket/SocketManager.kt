/*
 * Bridges WebSocket connections to the host's service JS bridge, keyed by socketId. Commands from
 * the applet (create, send, close) look up a WebSocketClient in an in-memory list and return null
 * on success or an error message string. The clients call back through SocketCallback, and each
 * callback is turned into a JSON payload for the bridge. Close beans stored with putCloseBean
 * replace the code and reason of later close events for that socketId. They also suppress its
 * error events until onSocketRemoved or destroyAll clears them.
 */
package com.syvonix.lib.applet.api.websocket

import com.syvonix.lib.applet.api.websocket.WebSocketClient.SocketCallback
import okio.ByteString
import com.syvonix.lib.applet.main.host.Host

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

internal class SocketManager(private val host: Host) : SocketCallback {

    private val webSocketClients: MutableList<WebSocketClient> by lazy {
        arrayListOf<WebSocketClient>()
    }
    /**
     * Entries persist until onSocketRemoved or destroyAll; a later putCloseBean for the same
     * socketId replaces the earlier one.
     */
    private var closeBeans = ConcurrentHashMap<String, ClosedBean>()

    fun putCloseBean(socketId: String, closedBean: ClosedBean) {
        closeBeans[socketId] = closedBean
    }

    private fun getCloseBean(socketId: String): ClosedBean {
        // Falls back to normal-closure code 1000 when nothing is stored; in this class it is only
        // called after hasCloseBean returned true.
        return closeBeans[socketId] ?: ClosedBean(1000, "")
    }

    private fun hasCloseBean(socketId: String): Boolean {
        return closeBeans.containsKey(socketId)
    }

    private fun removeCloseBean(socketId: String) {
        closeBeans.remove(socketId)
    }

    fun closeSocket(socketId: String, code: Int, reason: String?): String? {
        val findClient = webSocketClients.firstOrNull {
            it.socketId == socketId
        }

        if (findClient != null) {
            // The client is dropped from the list before closing, so it is gone even when close
            // reports failure.
            webSocketClients.remove(findClient)
            // close returns false when there is no underlying socket or OkHttp refuses to start
            // the close, which gives the "failed to close" message.
            return if (!findClient.close(code, reason))
                "failed to close" else null
        }

        return "WebSocket with socketId $socketId does not exist"
    }

    fun createSocket(
            socketId: String,
            url: String,
            header: JSONObject?,
            protocols: List<String>?,
            timeout: Long,
            pingInterval: Long
    ): String? {
        // An existing socket with the same id is closed with code 1000 and its WebSocketClient
        // object is reused; connect then replaces its socket.
        val client = webSocketClients.find { it.socketId == socketId }
                ?.let {
                    webSocketClients.remove(it)
                    it.close(1000, "close last webSocket(socketId=$socketId) when createSocketTask")
                    it
                } ?: WebSocketClient(host, socketId, this)

        // A non-null result from connect is returned as the error, and the client is then not
        // added to the list.
        client.connect(url, header, protocols, timeout, pingInterval)?.let {
            return it
        }

        webSocketClients.add(client)
        return null
    }

    fun sendText(socketId: String, data: String): String? {
        val findClient = webSocketClients.firstOrNull {
            it.socketId == socketId
        }

        if (findClient != null) {
            // send is false when no socket exists yet or OkHttp rejects the message.
            return if (!findClient.send(data))
                "failed to send" else null
        }

        return "WebSocket with socketId $socketId does not exist"
    }

    fun sendBytes(socketId: String, data: ByteString): String? {
        val findClient = webSocketClients.firstOrNull {
            it.socketId == socketId
        }

        if (findClient != null) {
            // Same lookup and result rules as sendText, for binary frames.
            return if (!findClient.send(data))
                "failed to send" else null
        }
        return "WebSocket with socketId $socketId does not exist"
    }

    override fun onSocketOpen(socketId: String, header: JSONObject) {
        val data = JSONObject().apply {
            put("socketId", socketId)
            put("header", header)
        }
        host.sendToServiceJSBridge("onSocketOpen", data.toString())
    }

    override fun onSocketClose(socketId: String, code: Int, reason: String?) {
        val data = JSONObject().apply {
            put("socketId", socketId)
            // A stored close bean overrides the code and reason reported by the connection
            if (hasCloseBean(socketId)) {
                val closeBean = getCloseBean(socketId)
                put("code", closeBean.code)
                put("reason", closeBean.reason)
            } else {
                put("code", code)
                put("reason", reason)
            }
        }
        host.sendToServiceJSBridge("onSocketClose", data.toString())
    }

    override fun onSocketError(socketId: String, errCode: Int, errMsg: String) {
        val data = JSONObject().put("errCode", errCode)
                .put("errMsg", errMsg)
                .put("socketId", socketId)
        // Skipped while a close bean exists, so a socket the applet has given a close code for
        // reports no error.
        if (!hasCloseBean(socketId)) {
            host.sendToServiceJSBridge("onSocketError", data.toString())
        }
    }

    override fun onSocketRemoved(socketId: String) {
        // The close bean and every list entry with this socketId are removed together on the
        // activity's UI thread.
        host.activity.runOnUiThread {
            removeCloseBean(socketId)
            webSocketClients.removeAll { it.socketId == socketId }
        }
    }

    override fun onSocketMessage(socketId: String, data: String) {
        val obj = JSONObject().apply {
            put("socketId", socketId)
            put("data", data)
        }
        host.sendToServiceJSBridge("onSocketMessage", obj.toString())
    }

    override fun onSocketMessage(socketId: String, data: ByteString) {
        // Binary frames travel as base64 text and carry isBase64 so the JS side can tell them from
        // text frames.
        val base64Data = data.base64()
        val obj = JSONObject().apply {
            put("socketId", socketId)
            put("data", base64Data)
            put("isBase64", true)
        }
        host.sendToServiceJSBridge("onSocketMessage", obj.toString())
    }

    fun destroyAll() {
        // Every client is closed with 1000 before the list and the stored close beans are emptied.
        webSocketClients.forEach { it.close(1000, "applet destroy") }
        webSocketClients.clear()
        closeBeans.clear()
    }
}

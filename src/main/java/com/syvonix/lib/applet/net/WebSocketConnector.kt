package com.syvonix.lib.applet.net

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Opens web sockets with the given client. */
class WebSocketConnector(private val client: OkHttpClient) {

    fun connect(request: Request, listener: WebSocketListener): WebSocket = client.newWebSocket(request, listener)
}

/*
 * Checks that SocketManager opens a socket to a MockWebServer echo endpoint, relays text and
 * binary echoes, closes, and reports a refused connection. Each socket event reaches TestHost.sent
 * as a pair of an event name and its JSON payload. The test reads those pairs back by name and
 * polls with awaitUntil, because the socket callbacks arrive on another thread. The steps must run
 * in order: the socket is opened before any send, closed before the failing send, and the server
 * is shut down before the second connection attempt.
 */
package com.syvonix.lib.applet

import com.syvonix.lib.applet.api.websocket.SocketManager
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil

/** A socket to an echo server on loopback: open, text and binary messages, close; a refused connection is an error. */
@RunWith(RobolectricTestRunner::class)
class WebSocketTest {
    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun aSocketOpensEchoesAndCloses() {
        // The server answers the upgrade with a listener that echoes text with an "echo:" prefix,
        // returns bytes unchanged, and answers a close with the same code and reason, so every
        // message the client gets can be predicted.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {}
            override fun onMessage(webSocket: WebSocket, text: String) { webSocket.send("echo:$text") }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) { webSocket.send(bytes) }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
        }))
        val host = TestHost()
        val sockets = SocketManager(host)
        // Keeps only the payloads of events with the given name, in the order they were sent. For
        // example, events("onSocketMessage") lists the two echoes.
        fun events(name: String) = host.sent.filter { it.first == name }.map { it.second }

        // A null result means the call succeeded. The protocol list holds a blank entry, and the
        // header check below expects only "chat" to reach the server.
        assertNull(sockets.createSocket("s1", "ws://127.0.0.1:${server.port}/chat", null, listOf("chat", " "), 5_000, -1))
        awaitUntil { events("onSocketOpen").isNotEmpty() }
        assertNull(sockets.sendText("s1", "hi"))
        assertNull(sockets.sendBytes("s1", "raw".encodeUtf8()))
        awaitUntil { events("onSocketMessage").size == 2 }
        assertEquals("chat", server.takeRequest().getHeader("Sec-WebSocket-Protocol"))
        // The text echo arrives as is, but the binary echo arrives as the base64 of its bytes, so
        // both compare as strings.
        assertEquals(listOf("echo:hi", "raw".encodeUtf8().base64()), events("onSocketMessage").map { it.getString("data") })
        assertEquals(true, events("onSocketMessage")[1].getBoolean("isBase64"))

        assertNull(sockets.closeSocket("s1", 1000, "bye"))
        awaitUntil { events("onSocketClose").isNotEmpty() }
        assertEquals(listOf(1000, "bye"), events("onSocketClose")[0].let { listOf(it.getInt("code"), it.getString("reason")) })
        // Once closed, the socket id is gone. Later calls on it return an error string instead of
        // null.
        assertEquals("WebSocket with socketId s1 does not exist", sockets.sendText("s1", "again"))

        // With the server down its port refuses connections, so "s2" must end in an onSocketError
        // rather than an open.
        server.shutdown()
        sockets.createSocket("s2", "ws://127.0.0.1:${server.port}/chat", null, null, 2_000, -1)
        awaitUntil { events("onSocketError").isNotEmpty() }
        assertEquals(1004, events("onSocketError")[0].getInt("errCode"))
    }
}

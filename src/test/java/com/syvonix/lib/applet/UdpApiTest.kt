/*
 * Tests UdpApiHandler through ApisManager.invokeSync with two sockets bound on loopback, rx and
 * tx. Each call returns its answer synchronously as JSON with an errMsg, while a received datagram
 * is told later through the host's sendToServiceJSBridge, which TestHost records in a list safe
 * for any thread, so the test polls it with awaitUntil. The last part checks the failure messages
 * for a duplicate id, an unknown id and a missing message.
 */
package com.syvonix.lib.applet

import android.util.Base64
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.udp.UdpApiHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil

/** Two UDP sockets bound on loopback: one sends, the other's datagram reaches the service as onUDPMessage. */
@RunWith(RobolectricTestRunner::class)
class UdpApiTest {

    @Test
    fun aDatagramSentOnLoopbackReachesTheOtherSocket() {
        val host = TestHost()
        val apis = ApisManager().apply { add(UdpApiHandler(host)) }
        // Parses each synchronous answer; the !! fails the test if a call returns null.
        fun call(event: String, params: String) = JSONObject(apis.invokeSync(event, params)!!)

        call("createUDPSocket", """{"socketId":"rx"}""")
        call("createUDPSocket", """{"socketId":"tx"}""")
        // bindUDPPort with no port in the params answers with the port it got; rx's is the
        // destination and tx's is the sender port the event must report.
        val rxPort = call("bindUDPPort", """{"socketId":"rx"}""").getInt("port")
        val txPort = call("bindUDPPort", """{"socketId":"tx"}""").getInt("port")
        // Base64 of the five bytes of hello, NO_WRAP so the JSON string holds no line break.
        val message = Base64.encodeToString("hello".toByteArray(), Base64.NO_WRAP)
        // offset 1 and length 3 send bytes 1 to 3 of hello, so rx gets ell with size 3.
        val sent = call("sendUDPMessage", """{"socketId":"tx","address":"127.0.0.1","port":$rxPort,"message":"$message","offset":1,"length":3}""")

        awaitUntil { host.sent.any { it.first == "onUDPMessage" } }
        val received = host.sent.first { it.first == "onUDPMessage" }.second
        assertEquals("sendUDPMessage:ok", sent.getString("errMsg"))
        assertEquals(listOf("rx", txPort, 3, "ell"), listOf(received.getString("socketId"), received.getInt("port"),
            received.getInt("size"), String(Base64.decode(received.getString("message"), Base64.DEFAULT))))

        // An offset without a length sends the rest of the message.
        assertEquals("sendUDPMessage:ok", call("sendUDPMessage",
            """{"socketId":"tx","address":"127.0.0.1","port":$rxPort,"message":"$message","offset":1}""").getString("errMsg"))
        // Waits for a second datagram; from offset 1 of five bytes with no length, 4 bytes remain,
        // ello.
        awaitUntil { host.sent.count { it.first == "onUDPMessage" } == 2 }
        val rest = host.sent.filter { it.first == "onUDPMessage" }[1].second
        assertEquals(listOf(4, "ello"), listOf(rest.getInt("size"), String(Base64.decode(rest.getString("message"), Base64.DEFAULT))))

        // Ids must be unique: creating rx again fails. The unknown-id message quotes the id, the
        // duplicate one does not.
        assertEquals("createUDPSocket:fail UDP Socket with socketId rx already exist",
            call("createUDPSocket", """{"socketId":"rx"}""").getString("errMsg"))
        assertEquals("sendUDPMessage:fail UDP Socket with socketId \"no\" does not exist",
            call("sendUDPMessage", """{"socketId":"no","address":"127.0.0.1","port":$rxPort,"message":"$message"}""").getString("errMsg"))
        // A send with no message field fails with message is null.
        assertEquals("sendUDPMessage:fail message is null",
            call("sendUDPMessage", """{"socketId":"tx","address":"127.0.0.1","port":$rxPort}""").getString("errMsg"))
        assertEquals("closeUDPSocket:ok", call("closeUDPSocket", """{"socketId":"rx"}""").getString("errMsg"))
        // Only rx was closed by a call; the manager's onDestroy ends the test with tx still open.
        apis.onDestroy()
    }
}

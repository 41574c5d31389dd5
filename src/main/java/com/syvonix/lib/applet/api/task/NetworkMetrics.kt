/*
 * Records wall-clock times, the peer address, the protocol and byte counts as OkHttp reports each
 * stage of a call. getMetrics turns these into a map of timing, round-trip and throughput values.
 * Each callback overwrites its fields, so the values reflect the latest call that reported to this
 * instance. Fields whose stage never ran stay at 0, for example the SSL times on a plain HTTP
 * call. getMetrics is meant to be read after responseBodyEnd, since the throughput math relies on
 * responseEnd.
 */
package com.syvonix.lib.applet.api.task

import android.content.Context
import com.syvonix.lib.applet.modules.common.NetworkUtils
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call as e_2
import okhttp3.EventListener as p_2
import okhttp3.Handshake as r_2
import okhttp3.Protocol as y_2
import okhttp3.Request as a0_2
import okhttp3.Response as c0_2

internal class NetworkMetrics : p_2() {
    private var fetchStart: Long = 0L
    private var domainLookUpStart: Long = 0L
    private var domainLookUpEnd: Long = 0L
    private var connectStart: Long = 0L
    private var connectEnd: Long = 0L
    private var secureConnectStart: Long = 0L
    private var secureConnectEnd: Long = 0L
    private var requestStart: Long = 0L
    private var requestEnd: Long = 0L
    private var responseStart: Long = 0L
    private var responseEnd: Long = 0L
    private var rtt: Long = 0L
    private var port = 0
    private var socketReused = false
    private var requestBodySize: Long = 0L
    private var requestBodyBytes: Long = 0L
    private var responseBodySize: Long = 0L
    private var responseBodyBytes: Long = 0L
    private var peerIp: String = ""
    private var protocol = "unknown"

    /**
     * socketReused starts true; OkHttp calls connectStart only when it opens a new connection, so
     * a call on a pooled connection keeps true.
     */
    override fun callStart(call: e_2) {
        fetchStart = System.currentTimeMillis()
        requestStart = fetchStart
        socketReused = true
    }

    // Domain lookup starts; also taken as fetch and request start
    override fun dnsStart(call: e_2, domainName: String) {
        // With DNS, requestStart moves to the lookup start, so rtt also covers lookup, connect,
        // TLS and sending.
        fetchStart = System.currentTimeMillis()
        domainLookUpStart = fetchStart
        requestStart = fetchStart
    }

    // Domain lookup finished
    override fun dnsEnd(call: e_2, domainName: String, inetAddressList: List<InetAddress>) {
        domainLookUpEnd = System.currentTimeMillis()
    }

    // Connection starts; records the peer address
    override fun connectStart(call: e_2, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        connectStart = System.currentTimeMillis()
        socketReused = false
        // An unresolved address has a null InetAddress, which leaves peerIp as "".
        peerIp = inetSocketAddress.address?.hostAddress ?: ""
        port = inetSocketAddress.port
    }

    override fun secureConnectStart(call: e_2) {
        secureConnectStart = System.currentTimeMillis()
    }

    override fun secureConnectEnd(call: e_2, handshake: r_2?) {
        secureConnectEnd = System.currentTimeMillis()
    }

    // Connection established; records the negotiated protocol
    override fun connectEnd(call: e_2, inetSocketAddress: InetSocketAddress, proxy: Proxy, connectionProtocol: y_2?) {
        connectEnd = System.currentTimeMillis()
        // OkHttp's Protocol prints as its wire name, such as "http/1.1" or "h2".
        protocol = connectionProtocol?.toString() ?: "unknown"
    }

    override fun requestHeadersEnd(call: e_2, request: a0_2) {
        // The header byte count is kept here and added to requestBodyBytes to give sendBytesCount.
        requestBodySize = request.headers.byteCount()
    }

    override fun responseBodyEnd(call: e_2, byteCount: Long) {
        // requestEnd and responseEnd both take the time the response body finished, not the end of
        // sending.
        requestEnd = System.currentTimeMillis()
        responseEnd = requestEnd
        responseBodyBytes = byteCount
    }

    // Marks the response start and the round-trip time since the request start
    override fun responseHeadersStart(call: e_2) {
        responseStart = System.currentTimeMillis()
        // Example: requestStart 1000 and responseStart 1250 give an rtt of 250 ms.
        rtt = responseStart - requestStart
    }

    override fun responseHeadersEnd(call: e_2, response: c0_2) {
        // The response header bytes are added to responseBodyBytes to give receivedBytedCount.
        responseBodySize = response.headers.byteCount()
    }

    override fun requestBodyEnd(call: e_2, bytes: Long) {
        requestBodyBytes = bytes
    }

    /**
     * callEnd and requestHeadersStart below record nothing.
     */
    override fun callEnd(call: e_2) {

    }

    override fun requestHeadersStart(call: e_2) {

    }

    // 0: unknown, 1: none, 3: 2g, 4: 3g, 5: 4g, 6: anything else (5g, wifi, ...)
    private fun getNetworkType(context: Context) = when (NetworkUtils.getNetworkType(context) ?: "none") {
        "none" -> 1
        "unknown" -> 0
        "2g" -> 3
        "3g" -> 4
        "4g" -> 5
        else -> 6
    }

    /**
     * The same rtt value fills rtt, httpRttEstimate and transportRttEstimate, and
     * usingHighPerformanceMode is always false.
     */
    fun getMetrics(context: Context) = mapOf(
            "fetchStart" to fetchStart,
            "domainLookUpStart" to domainLookUpStart,
            "domainLookUpEnd" to domainLookUpEnd,
            "connectStart" to connectStart,
            "connectEnd" to connectEnd,
            "SSLconnectionStart" to secureConnectStart,
            "SSLconnectionEnd" to secureConnectEnd,
            "requestStart" to requestStart,
            "requestEnd" to requestEnd,
            "responseStart" to responseStart,
            "responseEnd" to responseEnd,
            "rtt" to rtt,
            "estimate_nettype" to getNetworkType(context),
            "httpRttEstimate" to rtt,
            "transportRttEstimate" to rtt,
            "downstreamThroughputKbpsEstimate" to getDownstreamThroughput(),
            "throughputKbps" to getThroughput(),
            "peerIP" to peerIp,
            "port" to port,
            "socketReused" to socketReused,
            "sendBytesCount" to requestBodySize + requestBodyBytes,
            "receivedBytedCount" to responseBodySize + responseBodyBytes,
            "protocol" to protocol,
            "usingHighPerformanceMode" to false
    )

    // Throughput in kbps over all sent and received bytes, from request start to response end
    private fun getThroughput(): Long {
        // bw*8/1024 is Long division before the division by seconds. Example: requestStart 1000,
        // responseEnd 1500 and 12800 bytes give 102400/1024 = 100, then 100/0.5 = 200 kbps.
        val timeSeconds = (responseEnd - requestStart) / 1000.0
        val bw = (requestBodySize + requestBodyBytes + (responseBodySize + responseBodyBytes))
        return (bw * 8 / 1024 / timeSeconds).toLong()
    }

    private fun getDownstreamThroughput(): Long {
        // Counts only response bytes between responseStart and responseEnd. Example: 25600 bytes
        // over 250 ms gives 200/0.25 = 800 kbps.
        val timeSeconds = (responseEnd - responseStart) / 1000.0
        val bw = responseBodySize + responseBodyBytes
        val kbps = bw * 8 / 1024 / timeSeconds
        return kbps.toLong()
    }
}

/*
 * Opens and drives one OkHttp WebSocket per socketId and turns OkHttp listener events into
 * SocketCallback calls. A shared, lazily built OkHttpClient supplies defaults and interceptors.
 * connect derives a per-connection client with the requested timeouts and ping interval, builds
 * the request with custom headers and subprotocols, and stores the resulting WebSocket for send
 * and close. Failures are classified by mapThrowable: connection failures become onSocketError and
 * all others become onSocketClose. Every failure ends with onSocketRemoved.
 */
package com.syvonix.lib.applet.api.websocket

import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import com.syvonix.lib.applet.interceptor.HostInterceptor
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.ignoreCertAuth
import com.syvonix.lib.applet.modules.ext.withCommonConfig
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.net.WebSocketConnector
import com.syvonix.lib.applet.utils.JsonUtils

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLException

import org.json.JSONObject

internal class WebSocketClient(
        host: Host,
        val socketId: String,
        private val callback: SocketCallback
) {

    /**
     * Built on first use with 100-second timeouts, the common config and the host interceptor;
     * certificate checks are skipped only when the host config sets isIgnoreWebviewCertAuth.
     */
    private val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .connectTimeout(100, TimeUnit.SECONDS)
                .withCommonConfig()
                .addInterceptor(HostInterceptor(host))

        if (host.finAppConfig.isIgnoreWebviewCertAuth) {
            builder.ignoreCertAuth()
        }

        builder.build()
    }


    private var webSocket: WebSocket? = null

    fun connect(url: String, header: JSONObject?, protocols: List<String>?, timeout: Long, pingInterval: Long): String? {
        // Each connection gets its own client so that timeouts and ping interval can be set per socket
        val newBuilder = okHttpClient.newBuilder()
        // Timeouts are in milliseconds, and only a positive value overrides the 100-second
        // defaults, e.g. timeout=5000 sets all three to 5 s while 0 keeps them.
        if (timeout > 0) {
            newBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
            newBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS)
            newBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS)
        }

        // Zero is passed through and disables OkHttp pings; a negative value leaves the inherited
        // interval.
        if (pingInterval >= 0) {
            newBuilder?.pingInterval(pingInterval, TimeUnit.MILLISECONDS)
        }

        val client = newBuilder?.build() ?: okHttpClient

        val requestBuilder = Request.Builder()
                .url(url)
        if (header != null) {
            // headers() replaces any headers already on the builder, so the protocol header must
            // be added after this step or it would be wiped.
            requestBuilder.headers(JsonUtils.toMap(header).toHeaders())
        }

        if (protocols != null) {
            // Blank entries are dropped and the rest joined, e.g. ["chat", " ", "v2"] gives "chat,
            // v2"; if all are blank, no protocol header is sent.
            val validProtocols = ArrayList<String>()
            for (protocol in protocols) {
                if (protocol.isNotBlank())
                    validProtocols.add(protocol)
            }

            if (validProtocols.isNotEmpty()) {
                requestBuilder.addHeader("Sec-WebSocket-Protocol", validProtocols.joinToString(", "))
            }
        }

        val request = requestBuilder.build()
        // Opening is asynchronous: this stores the socket and returns null at once, and the
        // outcome arrives through the listener below.
        webSocket = WebSocketConnector(client).connect(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                FLog.d("WebSocketClient", "onOpen response=$response")
                val responseHeader = response.headers
                val header = JSONObject()
                // Header names become JSON keys, so a repeated header name keeps only its last
                // value.
                for (i in 0 until responseHeader.size) {
                    header.put(responseHeader.name(i), responseHeader.value(i))
                }
                callback.onSocketOpen(socketId, header)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Only logged; the close reaches the callback from onClosed or onFailure.
                FLog.d("WebSocketClient", "onClosing code=$code, reason=$reason")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                FLog.d("WebSocketClient", "onMessage text=$text")
                callback.onSocketMessage(socketId, text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                FLog.d("WebSocketClient", "onMessage bytes=$bytes")
                callback.onSocketMessage(socketId, bytes)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                FLog.d("WebSocketClient", "onClosed code=$code, reason=$reason")
                callback.onSocketClose(socketId, code, reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                FLog.d("WebSocketClient", "onFailure error=$t, response=${response?.toString()}")
                val err = mapThrowable(t)
                // Connection failures (1004) are reported as errors, everything else as a close
                if (err.errCode != 1004) {
                    callback.onSocketClose(socketId, err.errCode, err.errMsg)
                } else {
                    callback.onSocketError(socketId, err.errCode, err.errMsg)
                }
                // Runs after either report, so the manager drops this socket's list entry and
                // close bean.
                callback.onSocketRemoved(socketId)
                FLog.d("WebSocketClient", "onFailure error= $err")
            }
        })

        return null
    }

    fun close(code: Int, reason: String?): Boolean {
        // False when connect has not set a socket or OkHttp refuses the close, for example when it
        // is already closing.
        return webSocket?.close(code, reason) == true
    }

    fun send(data: String): Boolean {
        // False when there is no socket or OkHttp does not accept the text for sending.
        return webSocket?.send(data) == true
    }

    fun send(data: ByteString): Boolean {
        return webSocket?.send(data) == true
    }

    /**
     * Receives all events of a WebSocketClient, each tagged with its socketId; SocketManager
     * implements it here.
     */
    interface SocketCallback {

        /**
         * Called after every failure, once onSocketClose or onSocketError has been sent.
         */
        fun onSocketRemoved(socketId: String)

        /**
         * on websocket open.
         */
        fun onSocketOpen(socketId: String, header: JSONObject)

        /**
         * on websocket close.
         */
        fun onSocketClose(socketId: String, code: Int, reason: String?)

        /**
         * on websocket connect error.
         */
        fun onSocketError(socketId: String, errCode: Int, errMsg: String)

        /**
         * on websocket message
         */
        fun onSocketMessage(socketId: String, data: String)

        /**
         * Binary counterpart of the text message callback.
         */
        fun onSocketMessage(socketId: String, data: ByteString)
    }

    companion object {
        /**
         * Code 1004 marks connection failures and 1006 abnormal closes, which onFailure routes to
         * onSocketError and onSocketClose respectively.
         */
        private val INVALID_IP_FORMAT =
                WebSocketErr(1004, "open fail:_code:22_msg:Invalid argument", "连接异常-IP格式错误")
        private val NO_ROUTE_TO_HOST =
                WebSocketErr(1004, "open fail: _code:113,_msg:No route to host", "连接异常-IP格式正确，但是IP无效")
        private val CONNECT_TIMEOUT =
                WebSocketErr(1004, "open fail:_code:23,_msg:The total timed out", "连接异常-超时(IP对,端口错)")
        private val SSL_ERROR =
                WebSocketErr(1004, "open fail: _code:8,_msg:TLS handshake failed", "连接异常-SSL证书错误，wss格式不支持")
        private val SERVER_DISCONNECTED =
                WebSocketErr(1006, "", "连接异常-服务器断连")
        private val ABNORMAL_CLOSURE =
                WebSocketErr(1006, "abnormal closure", "连接异常")


        /**
         * ConnectException must be checked before SocketException, which it extends, or connection
         * failures would be reported as 1006 closes. A ConnectException whose cause mentions "No
         * route to host" gives NO_ROUTE_TO_HOST, and any other gives INVALID_IP_FORMAT. A
         * SocketException containing "Connection reset" gives SERVER_DISCONNECTED.
         */
        fun mapThrowable(t: Throwable) = when (t) {
            is ConnectException -> {
                if (t.cause?.message?.contains("No route to host") == true)
                    NO_ROUTE_TO_HOST
                else INVALID_IP_FORMAT
            }
            is SocketTimeoutException -> {
                CONNECT_TIMEOUT
            }
            is SSLException -> {
                SSL_ERROR
            }
            is SocketException -> {
                if (t.message?.contains("Connection reset") == true)
                    SERVER_DISCONNECTED
                else ABNORMAL_CLOSURE
            }
            else -> {
                ABNORMAL_CLOSURE
            }
        }

        /**
         * errCode and errMsg reach the callback, while desc only appears in the log line of
         * onFailure.
         */
        data class WebSocketErr(val errCode: Int, val errMsg: String, val desc: String)
    }
}

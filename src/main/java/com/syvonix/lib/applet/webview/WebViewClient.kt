/*
 * A base set of page callbacks that take an IWebView. Most hooks do nothing. Those holding a
 * pending decision resolve it against continuing: form resubmission sends dontResend, too many
 * redirects sends cancelMsg, and HTTP auth, client certificate and SSL error requests are
 * cancelled. The request-based overloads of shouldOverrideUrlLoading and shouldInterceptRequest
 * fall back to their URL-string forms, so overriding only the string form covers every entry
 * point. Several hooks are not open and cannot be overridden.
 */
package com.syvonix.lib.applet.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import androidx.annotation.Keep

open class WebViewClient {

    @Keep
    interface RenderProcessGoneDetail {
        /**
         * Returns true if the render process crashed.
         */
        fun didCrash(): Boolean
    }

    fun onPageCommitVisible(webView: IWebView, url: String?) {
    }

    open fun onPageStarted(webView: IWebView, url: String?, favicon: Bitmap?) {
    }

    open fun onPageFinished(webView: IWebView, url: String?) {
    }

    open fun onLoadResource(webView: IWebView, url: String?) {
    }

    fun onUnhandledKeyEvent(webView: IWebView, event: KeyEvent?) {
    }

    fun onScaleChanged(webView: IWebView, oldScale: Float, newScale: Float) {
    }

    open fun onFormResubmission(
        webView: IWebView,
        dontResend: Message,
        resend: Message?
    ) {
        // The page is not resubmitted unless an override sends resend instead.
        dontResend.sendToTarget()
    }

    fun onTooManyRedirects(
        webView: IWebView,
        cancelMsg: Message?,
        continueMsg: Message?
    ) {
        // If cancelMsg is null, nothing is sent.
        cancelMsg?.sendToTarget()
    }

    open fun onReceivedError(
        webView: IWebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
    }

    fun shouldOverrideKeyEvent(webView: IWebView, event: KeyEvent?): Boolean {
        return false
    }

    open fun onReceivedHttpAuthRequest(
        webView: IWebView,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        // Credentials are never supplied unless a subclass overrides this.
        handler.cancel()
    }

    fun onReceivedClientCertRequest(
        webView: IWebView,
        request: ClientCertRequest
    ) {
        // The function is not open, so every client certificate request is declined.
        request.cancel()
    }

    open fun onReceivedHttpError(
        webView: IWebView,
        request: WebResourceRequest,
        response: WebResourceResponse
    ) {
    }

    open fun onReceivedError(
        webView: IWebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
    }

    open fun onReceivedSslError(webView: IWebView, handler: SslErrorHandler, error: SslError?) {
        // The handler is cancelled on any SSL error, including a null one.
        handler.cancel()
    }

    open fun shouldOverrideUrlLoading(webView: IWebView, url: String?): Boolean {
        return false
    }

    open fun shouldOverrideUrlLoading(webView: IWebView, request: WebResourceRequest): Boolean {
        // A request for a URL reaches the string overload as request.url.toString(), so a subclass
        // overriding only that form still decides.
        return shouldOverrideUrlLoading(webView, request.url.toString())
    }

    open fun shouldInterceptRequest(webView: IWebView, url: String?): WebResourceResponse? {
        return null
    }

    open fun shouldInterceptRequest(
        webView: IWebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // The default chain for a request is this overload, then the string form, which returns
        // null.
        return shouldInterceptRequest(webView, request.url.toString())
    }

    open fun shouldInterceptRequest(webView: IWebView, request: WebResourceRequest, extInfo: Bundle?): WebResourceResponse?{
        // extInfo is dropped before delegating to the two-argument overload.
        return shouldInterceptRequest(webView, request)
    }

    open fun doUpdateVisitedHistory(webView: IWebView, url: String?, isReload: Boolean) {
    }

    fun onReceivedLoginRequest(
        webView: IWebView,
        realm: String?,
        account: String?,
        args: String?
    ) {
    }

    fun onRenderProcessGone(
        webView: IWebView,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // The function is not open, so it always returns false.
        return false
    }

    /**
     * The error codes run from -1 to -16 with no gaps, so a new code should not reuse any of these
     * values.
     */
    companion object {
        const val ERROR_UNKNOWN = -1
        const val ERROR_HOST_LOOKUP = -2
        const val ERROR_UNSUPPORTED_AUTH_SCHEME = -3
        const val ERROR_AUTHENTICATION = -4
        const val ERROR_PROXY_AUTHENTICATION = -5
        const val ERROR_CONNECT = -6
        const val ERROR_IO = -7
        const val ERROR_TIMEOUT = -8
        const val ERROR_REDIRECT_LOOP = -9
        const val ERROR_UNSUPPORTED_SCHEME = -10
        const val ERROR_FAILED_SSL_HANDSHAKE = -11
        const val ERROR_BAD_URL = -12
        const val ERROR_FILE = -13
        const val ERROR_FILE_NOT_FOUND = -14
        const val ERROR_TOO_MANY_REQUESTS = -15
        const val INTERCEPT_BY_ISP = -16
    }
}

/*
 * Wraps one android.webkit.WebView behind IWebView: most calls forward straight to the engine,
 * while the engine's events come back through two inner clients registered once, at construction.
 * Those inner clients read the sdkClient and sdkChromeClient fields at each callback, so swapping
 * them through the setters redirects events without touching the engine. Engine-specific handler
 * objects (JavaScript dialog results, HTTP auth, SSL errors, render-process details) are wrapped
 * in the SDK's own interfaces before they are handed on. The destroyed flag and the touch flag are
 * state kept here, not read from the engine.
 */
package com.syvonix.lib.applet.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Picture
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage

/**
 * IWebView on the system's android.webkit.WebView. The engine's callbacks go to the SDK's
 * WebViewClient and WebChromeClient, with this IWebView in place of the engine's view.
 */
@SuppressLint("SetJavaScriptEnabled")
class SystemWebView(context: Context) : IWebView {

    /**
     * The one engine view this wrapper owns; getWebView and getInnerView both return it, and every
     * forwarding method acts on it.
     */
    private val webView = android.webkit.WebView(context)
    /**
     * Starts as a plain SDK WebViewClient and is replaced only by setWebViewClient; SystemClient
     * reads this field anew on each event, so a replacement applies from the next event on.
     */
    private var sdkClient = WebViewClient()
    /**
     * Same rule as sdkClient, for the chrome events that SystemChromeClient passes on.
     */
    private var sdkChromeClient = WebChromeClient()
    /**
     * Set by destroy and by setDestroyed; isDestroyed reports this flag alone and never asks the
     * engine.
     */
    private var destroyed = false
    /**
     * Only stored and returned by this class; nothing here changes how the engine handles touches
     * because of it.
     */
    private var webViewShouldBeTouched = true

    /**
     * JavaScript is on from the start, and the engine gets its two clients exactly once; later
     * client changes go through the sdk fields instead.
     */
    init {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = SystemClient()
        webView.webChromeClient = SystemChromeClient()
    }

    /**
     * Runs the script in the current page; the callback, when given, receives the script's result
     * as the engine reports it, a JSON-encoded string.
     */
    override fun executeJavaScript(script: String, valueCallback: ValueCallback<String>?) =
        webView.evaluateJavascript(script, valueCallback)

    override fun getWebView(): View = webView

    /**
     * Puts the child inside the engine view, which is a ViewGroup, rather than beside it in the
     * layout.
     */
    override fun addToInnerView(view: View, width: Int, height: Int) = webView.addView(view, width, height)

    override fun addToInnerView(view: View, layoutParams: ViewGroup.LayoutParams) = webView.addView(view, layoutParams)

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, interfaceName: String) = webView.addJavascriptInterface(obj, interfaceName)

    override fun removeJavascriptInterface(interfaceName: String) = webView.removeJavascriptInterface(interfaceName)

    /**
     * Does not call the engine's setter: the engine keeps SystemClient, which forwards to whatever
     * client is stored here.
     */
    override fun setWebViewClient(client: WebViewClient) {
        sdkClient = client
    }

    override fun getWebViewClient(): WebViewClient = sdkClient

    /**
     * Like setWebViewClient, this only swaps the target that SystemChromeClient forwards to.
     */
    override fun setWebChromeClient(client: WebChromeClient) {
        sdkChromeClient = client
    }

    override fun getWebChromeClient(): WebChromeClient = sdkChromeClient

    override fun setDownloadListener(listener: DownloadListener) = webView.setDownloadListener(listener)

    /**
     * A null header map picks the one-argument load, so no extra headers are sent; an empty map
     * still goes to the two-argument form.
     */
    override fun loadUrl(url: String, extraHeader: Map<String, String>?) =
        if (extraHeader == null) webView.loadUrl(url) else webView.loadUrl(url, extraHeader)

    override fun loadUrl(url: String) = webView.loadUrl(url)

    override fun getUrl(): String? = webView.url

    override fun canGoBack() = webView.canGoBack()

    override fun goBack() = webView.goBack()

    override fun canGoForward() = webView.canGoForward()

    override fun goForward() = webView.goForward()

    override fun goBackOrForward(steps: Int) = webView.goBackOrForward(steps)

    override fun canGoBackOrForward(steps: Int) = webView.canGoBackOrForward(steps)

    override fun clearHistory() = webView.clearHistory()

    override fun clearFormData() = webView.clearFormData()

    override fun clearCache(includeDiskFiles: Boolean) = webView.clearCache(includeDiskFiles)

    override fun pauseTimers() = webView.pauseTimers()

    override fun resumeTimers() = webView.resumeTimers()

    override fun setNetworkAvailable(networkUp: Boolean) = webView.setNetworkAvailable(networkUp)

    /**
     * The engine writes its back-forward state into outState; restoreState below reads such a
     * bundle back, and both return null when the engine could not do so.
     */
    override fun saveState(outState: Bundle): WebBackForwardList? = webView.saveState(outState)

    override fun getCertificate(): SslCertificate? = webView.certificate

    @Suppress("DEPRECATION")
    override fun setCertificate(certificate: SslCertificate?) = webView.setCertificate(certificate)

    @Suppress("DEPRECATION")
    override fun savePassword(host: String?, username: String?, password: String?) = webView.savePassword(host, username, password)

    @Suppress("DEPRECATION")
    override fun setHttpAuthUsernamePassword(host: String?, realm: String?, username: String?, password: String?) =
        webView.setHttpAuthUsernamePassword(host, realm, username, password)

    @Suppress("DEPRECATION")
    override fun getHttpAuthUsernamePassword(host: String?, realm: String?): Array<String>? =
        webView.getHttpAuthUsernamePassword(host, realm)

    /**
     * Marks the wrapper first, then destroys the engine view, which must not be used after this
     * call.
     */
    override fun destroy() {
        destroyed = true
        webView.destroy()
    }

    override fun onResume() = webView.onResume()

    override fun onPause() = webView.onPause()

    override fun isDestroyed() = destroyed

    override fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    override fun getProgress() = webView.progress

    override fun getInnerView(): View? = webView

    override fun getRendererRequestedPriority() = webView.rendererRequestedPriority

    override fun overlayHorizontalScrollbar() = webView.overlayHorizontalScrollbar()

    override fun getRendererPriorityWaivedWhenNotVisible() = webView.rendererPriorityWaivedWhenNotVisible

    @Suppress("DEPRECATION")
    override fun setPictureListener(listener: android.webkit.WebView.PictureListener?) = webView.setPictureListener(listener)

    override fun overlayVerticalScrollbar() = webView.overlayVerticalScrollbar()

    override fun getVisibleTitleHeight() = webView.visibleTitleHeight

    override fun setWebViewShouldBeTouched(isTouch: Boolean) {
        webViewShouldBeTouched = isTouch
    }

    override fun isWebViewShouldBeTouched() = webViewShouldBeTouched

    override fun setScrollBarStyle(style: Int) {
        webView.scrollBarStyle = style
    }

    override fun getFavicon(): Bitmap? = webView.favicon

    override fun setInitialScale(scaleInPercent: Int) = webView.setInitialScale(scaleInPercent)

    override fun getTitle(): String? = webView.title

    override fun getOriginalUrl(): String? = webView.originalUrl

    @Suppress("DEPRECATION")
    override fun getScale() = webView.scale

    override fun setHorizontalScrollbarOverlay(overlay: Boolean) = webView.setHorizontalScrollbarOverlay(overlay)

    override fun setVerticalScrollbarOverlay(overlay: Boolean) = webView.setVerticalScrollbarOverlay(overlay)

    @Suppress("DEPRECATION")
    override fun isPrivateBrowsingEnabled() = webView.isPrivateBrowsingEnabled

    override fun setScrollBarEnabled(isHorizontal: Boolean, isVertical: Boolean) {
        webView.isHorizontalScrollBarEnabled = isHorizontal
        webView.isVerticalScrollBarEnabled = isVertical
    }

    override fun getWebScrollX() = webView.scrollX

    override fun getWebScrollY() = webView.scrollY

    override fun getContentHeight() = webView.contentHeight

    override fun setRendererPriorityPolicy(rendererRequestedPriority: Int, waivedWhenNotVisible: Boolean) =
        webView.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible)

    override fun pageUp(top: Boolean) = webView.pageUp(top)

    override fun pageDown(bottom: Boolean) = webView.pageDown(bottom)

    /**
     * Fixed false here, as isUseX5Core also is.
     */
    override fun isTbsWebView() = false

    /**
     * Maps the view's scroll-change callback onto the SDK listener, dropping the view argument;
     * the view holds a single such listener (API 23 and up), so a later call replaces the earlier
     * one.
     */
    override fun setOnScrollListener(onScrollListener: IWebView.OnScrollListener) =
        webView.setOnScrollChangeListener { _, l, t, oldl, oldt -> onScrollListener.onScrollChanged(l, t, oldl, oldt) }

    override fun loadData(data: String, mimeType: String, encoding: String) = webView.loadData(data, mimeType, encoding)

    override fun flingScroll(vx: Int, vy: Int) = webView.flingScroll(vx, vy)

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) =
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)

    override fun postUrl(url: String, postData: ByteArray) = webView.postUrl(url, postData)

    @Suppress("DEPRECATION")
    override fun freeMemory() = webView.freeMemory()

    override fun clearSslPreferences() = webView.clearSslPreferences()

    override fun createPrintDocumentAdapter(documentName: String): Any? = webView.createPrintDocumentAdapter(documentName)

    @Suppress("DEPRECATION")
    override fun clearView() = webView.clearView()

    @Suppress("DEPRECATION")
    override fun capturePicture(): Picture? = webView.capturePicture()

    override fun getSettings(): WebSettings? = webView.settings

    override fun isUseX5Core() = false

    override fun setMapTrackballToArrowKeys(setMap: Boolean) = webView.setMapTrackballToArrowKeys(setMap)

    override fun copyBackForwardList(): WebBackForwardList? = webView.copyBackForwardList()

    override fun reload() = webView.reload()

    override fun stopLoading() = webView.stopLoading()

    override fun zoomIn() = webView.zoomIn()

    override fun zoomOut() = webView.zoomOut()

    override fun invokeZoomPicker() = webView.invokeZoomPicker()

    /**
     * Copies the engine's hit type and extra into a new SDK HitTestResult on each call, so this
     * never returns null.
     */
    override fun hitTestResult(): HitTestResult? = webView.hitTestResult.let { HitTestResult(it.type, it.extra) }

    override fun requestFocusNodeHref(hrefMsg: Message?) = webView.requestFocusNodeHref(hrefMsg)

    /**
     * The message must not be null; a null one throws here before the engine is reached, and
     * documentHasImages below has the same precondition.
     */
    override fun requestImageRef(msg: Message?) = webView.requestImageRef(msg!!)

    override fun saveWebArchive(filename: String) = webView.saveWebArchive(filename)

    override fun saveWebArchive(basename: String, autoname: Boolean, callback: ValueCallback<String>?) =
        webView.saveWebArchive(basename, autoname, callback)

    @Suppress("DEPRECATION")
    override fun canZoomIn() = webView.canZoomIn()

    @Suppress("DEPRECATION")
    override fun canZoomOut() = webView.canZoomOut()

    override fun documentHasImages(response: Message?) = webView.documentHasImages(response!!)

    override fun restoreState(inState: Bundle): WebBackForwardList? = webView.restoreState(inState)

    /**
     * Adapts the engine's dialog result to the SDK's JsResult; confirm and cancel go straight back
     * to the engine's object, which settles the page's waiting dialog.
     */
    private fun android.webkit.JsResult.neutral() = object : JsResult {
        override fun confirm() = this@neutral.confirm()
        override fun cancel() = this@neutral.cancel()
    }

    /**
     * Same as neutral for prompt(): confirm with text hands the typed value to the page, while
     * confirm without text forwards the engine's own no-argument confirm.
     */
    private fun android.webkit.JsPromptResult.neutralPrompt() = object : JsPromptResult {
        override fun confirm(result: String?) = this@neutralPrompt.confirm(result)
        override fun confirm() = this@neutralPrompt.confirm()
        override fun cancel() = this@neutralPrompt.cancel()
    }

    /**
     * Receives the engine's navigation and loading events and passes each to sdkClient with this
     * IWebView in place of the engine's view argument, returning sdkClient's answer wherever the
     * engine expects one.
     */
    private inner class SystemClient : android.webkit.WebViewClient() {
        /**
         * Resolves to the outer wrapper on each use, so every forwarded event names the same
         * IWebView.
         */
        private val view get() = this@SystemWebView

        override fun onPageStarted(v: android.webkit.WebView, url: String?, favicon: Bitmap?) =
            sdkClient.onPageStarted(view, url, favicon)

        override fun onPageFinished(v: android.webkit.WebView, url: String?) = sdkClient.onPageFinished(view, url)

        override fun onPageCommitVisible(v: android.webkit.WebView, url: String?) = sdkClient.onPageCommitVisible(view, url)

        override fun onLoadResource(v: android.webkit.WebView, url: String?) = sdkClient.onLoadResource(view, url)

        override fun onUnhandledKeyEvent(v: android.webkit.WebView, event: KeyEvent?) = sdkClient.onUnhandledKeyEvent(view, event)

        override fun onScaleChanged(v: android.webkit.WebView, oldScale: Float, newScale: Float) =
            sdkClient.onScaleChanged(view, oldScale, newScale)

        override fun onFormResubmission(v: android.webkit.WebView, dontResend: Message, resend: Message?) =
            sdkClient.onFormResubmission(view, dontResend, resend)

        @Deprecated("Deprecated in Java")
        override fun onTooManyRedirects(v: android.webkit.WebView, cancelMsg: Message?, continueMsg: Message?) =
            sdkClient.onTooManyRedirects(view, cancelMsg, continueMsg)

        /**
         * The older error form; the newer overload below also arrives here through its super call
         * for main-frame errors, so sdkClient hears of such an error in both forms.
         */
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(v: android.webkit.WebView, errorCode: Int, description: String?, failingUrl: String?) =
            sdkClient.onReceivedError(view, errorCode, description, failingUrl)

        /**
         * Converts the engine's error into the SDK's WebResourceError carrying only its code and
         * description; the request passes through unchanged.
         */
        override fun onReceivedError(v: android.webkit.WebView, request: WebResourceRequest, error: android.webkit.WebResourceError) {
            sdkClient.onReceivedError(view, request, WebResourceError(error.errorCode, error.description))
            // The engine's own handling tells the main frame's error in the older form too.
            super.onReceivedError(v, request, error)
        }

        override fun shouldOverrideKeyEvent(v: android.webkit.WebView, event: KeyEvent?) = sdkClient.shouldOverrideKeyEvent(view, event)

        /**
         * The SDK handler exposes cancel only, so through this path a challenge can be refused but
         * no credentials can be supplied to the engine.
         */
        override fun onReceivedHttpAuthRequest(v: android.webkit.WebView, handler: android.webkit.HttpAuthHandler, host: String?, realm: String?) =
            sdkClient.onReceivedHttpAuthRequest(view, object : HttpAuthHandler {
                override fun cancel() = handler.cancel()
            }, host, realm)

        override fun onReceivedClientCertRequest(v: android.webkit.WebView, request: ClientCertRequest) =
            sdkClient.onReceivedClientCertRequest(view, request)

        override fun onReceivedHttpError(v: android.webkit.WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) =
            sdkClient.onReceivedHttpError(view, request, errorResponse)

        /**
         * The SDK handler offers only cancel, so through this path a certificate error can be
         * aborted but not proceeded past.
         */
        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedSslError(v: android.webkit.WebView, handler: android.webkit.SslErrorHandler, error: SslError?) =
            sdkClient.onReceivedSslError(view, object : SslErrorHandler {
                override fun cancel() = handler.cancel()
            }, error)

        /**
         * sdkClient's boolean is the engine's answer: true keeps the engine from loading the
         * request itself.
         */
        override fun shouldOverrideUrlLoading(v: android.webkit.WebView, request: WebResourceRequest) =
            sdkClient.shouldOverrideUrlLoading(view, request)

        /**
         * The third argument is always null from this engine; a null return lets the engine fetch
         * the resource itself.
         */
        override fun shouldInterceptRequest(v: android.webkit.WebView, request: WebResourceRequest): WebResourceResponse? =
            sdkClient.shouldInterceptRequest(view, request, null)

        override fun doUpdateVisitedHistory(v: android.webkit.WebView, url: String?, isReload: Boolean) =
            sdkClient.doUpdateVisitedHistory(view, url, isReload)

        override fun onReceivedLoginRequest(v: android.webkit.WebView, realm: String?, account: String?, args: String?) =
            sdkClient.onReceivedLoginRequest(view, realm, account, args)

        /**
         * Only didCrash is carried into the SDK's detail; sdkClient's return tells the engine
         * whether the loss was handled, and false lets the engine end the app's process.
         */
        override fun onRenderProcessGone(v: android.webkit.WebView, detail: RenderProcessGoneDetail) =
            sdkClient.onRenderProcessGone(view, object : WebViewClient.RenderProcessGoneDetail {
                override fun didCrash() = detail.didCrash()
            })
    }

    /**
     * Receives the engine's page-level events (dialogs, progress, title, permissions, custom
     * views, file choosers) and hands them to sdkChromeClient, swapping in this IWebView wherever
     * the engine passes its view.
     */
    private inner class SystemChromeClient : android.webkit.WebChromeClient() {
        private val view get() = this@SystemWebView

        @Deprecated("Deprecated in Java")
        override fun onJsTimeout() = sdkChromeClient.onJsTimeout()

        /**
         * When sdkChromeClient returns true it takes on answering the wrapped result, and the
         * page's dialog waits for that answer; the before-unload, confirm and prompt handlers
         * below work the same way.
         */
        override fun onJsAlert(v: android.webkit.WebView, url: String?, message: String?, result: android.webkit.JsResult) =
            sdkChromeClient.onJsAlert(view, url, message, result.neutral())

        override fun onJsBeforeUnload(v: android.webkit.WebView, url: String?, message: String?, result: android.webkit.JsResult) =
            sdkChromeClient.onJsBeforeUnload(view, url, message, result.neutral())

        override fun onJsConfirm(v: android.webkit.WebView, url: String?, message: String?, result: android.webkit.JsResult) =
            sdkChromeClient.onJsConfirm(view, url, message, result.neutral())

        override fun onJsPrompt(v: android.webkit.WebView, url: String?, message: String?, defaultValue: String?, result: android.webkit.JsPromptResult) =
            sdkChromeClient.onJsPrompt(view, url, message, defaultValue, result.neutralPrompt())

        /**
         * Console messages, geolocation and permission requests carry no view, so they pass
         * through with the engine's own objects unwrapped.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage) = sdkChromeClient.onConsoleMessage(consoleMessage)

        override fun onProgressChanged(v: android.webkit.WebView, newProgress: Int) = sdkChromeClient.onProgressChanged(view, newProgress)

        override fun onReceivedTitle(v: android.webkit.WebView, title: String?) = sdkChromeClient.onReceivedTitle(view, title)

        override fun onReceivedIcon(v: android.webkit.WebView, icon: Bitmap?) = sdkChromeClient.onReceivedIcon(view, icon)

        override fun onReceivedTouchIconUrl(v: android.webkit.WebView, url: String?, precomposed: Boolean) =
            sdkChromeClient.onReceivedTouchIconUrl(view, url, precomposed)

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) =
            sdkChromeClient.onGeolocationPermissionsShowPrompt(origin, callback)

        override fun onGeolocationPermissionsHidePrompt() = sdkChromeClient.onGeolocationPermissionsHidePrompt()

        override fun onPermissionRequest(request: PermissionRequest) = sdkChromeClient.onPermissionRequest(request)

        override fun onPermissionRequestCanceled(request: PermissionRequest) = sdkChromeClient.onPermissionRequestCanceled(request)

        override fun getVisitedHistory(callback: ValueCallback<Array<String>>) = sdkChromeClient.getVisitedHistory(callback)

        override fun onRequestFocus(v: android.webkit.WebView) = sdkChromeClient.onRequestFocus(view)

        override fun onCloseWindow(v: android.webkit.WebView) = sdkChromeClient.onCloseWindow(view)

        /**
         * resultMsg is the engine's own message, handed on unwrapped, so the SDK client works with
         * the engine's message directly.
         */
        override fun onCreateWindow(v: android.webkit.WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message) =
            sdkChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

        /**
         * The callback is the engine's own; the SDK client calls it to end the custom view.
         */
        override fun onShowCustomView(customView: View, callback: CustomViewCallback) =
            sdkChromeClient.onShowCustomView(customView, callback)

        @Deprecated("Deprecated in Java")
        override fun onShowCustomView(customView: View, requestedOrientation: Int, callback: CustomViewCallback) =
            sdkChromeClient.onShowCustomView(customView, requestedOrientation, callback)

        override fun onHideCustomView() = sdkChromeClient.onHideCustomView()

        /**
         * Read from sdkChromeClient's properties at each call, so a replaced client answers from
         * then on; the same holds for the progress view below.
         */
        override fun getDefaultVideoPoster(): Bitmap? = sdkChromeClient.defaultVideoPoster

        override fun getVideoLoadingProgressView(): View? = sdkChromeClient.videoLoadingProgressView

        /**
         * The engine's callback and params objects pass through unwrapped; sdkChromeClient
         * returning true means it will answer filePathCallback itself.
         */
        override fun onShowFileChooser(v: android.webkit.WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams) =
            sdkChromeClient.onShowFileChooser(view, filePathCallback, fileChooserParams)

        @Deprecated("Deprecated in Java")
        override fun onExceededDatabaseQuota(url: String?, databaseIdentifier: String?, quota: Long, estimatedDatabaseSize: Long,
                                             totalQuota: Long, quotaUpdater: WebStorage.QuotaUpdater) =
            sdkChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)
    }
}

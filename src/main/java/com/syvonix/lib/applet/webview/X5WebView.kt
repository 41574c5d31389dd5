/*
 * Adapts the X5 engine's WebView to IWebView. Most methods delegate straight to the engine view,
 * and the rest return null or keep local state. The init block installs X5Client and
 * X5ChromeClient on the engine once. They forward each engine callback to whatever sdkClient and
 * sdkChromeClient hold at that moment, so setWebViewClient and setWebChromeClient only swap a
 * field. Each forwarded callback that takes a view is given this wrapper instead of the engine's
 * own view, and X5 request, result, handler and error objects are wrapped in the module's or the
 * platform's types by small adapters.
 */
package com.syvonix.lib.applet.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient.FileChooserParams
import com.tencent.smtt.sdk.WebViewClient.RenderProcessGoneDetail
import com.tencent.smtt.export.external.interfaces.ConsoleMessage as X5ConsoleMessage
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler as X5HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.JsPromptResult as X5JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult as X5JsResult
import com.tencent.smtt.export.external.interfaces.PermissionRequest as X5PermissionRequest
import com.tencent.smtt.export.external.interfaces.SslError as X5SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler as X5SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError as X5WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest as X5WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse as X5WebResourceResponse

@SuppressLint("SetJavaScriptEnabled")
class X5WebView(context: Context) : IWebView {

    /**
     * The engine view behind every delegating method. getWebView hands out this object itself,
     * while getInnerView, both addToInnerView overloads, the scroll-bar switches and the scroll
     * listener act on its view property.
     */
    private val webView = com.tencent.smtt.sdk.WebView(context)
    /**
     * Starts as a plain WebViewClient so X5Client has a target before any setter runs. X5Client
     * reads this field on each callback, so a replacement takes effect from the next event.
     */
    private var sdkClient = WebViewClient()
    /**
     * Same role as sdkClient, for X5ChromeClient.
     */
    private var sdkChromeClient = WebChromeClient()
    /**
     * Set by destroy and setDestroyed and read back only through isDestroyed; the engine itself is
     * never asked.
     */
    private var destroyed = false
    /**
     * Kept only for isWebViewShouldBeTouched; nothing in this class acts on it.
     */
    private var webViewShouldBeTouched = true

    init {
        // JavaScript is switched on for every instance before any page can load; the class-level
        // SetJavaScriptEnabled suppression covers this line.
        webView.settings.javaScriptEnabled = true
        // The adapters are attached once and never replaced. The client setters change what the
        // adapters forward to, not the engine's clients.
        webView.webViewClient = X5Client()
        webView.webChromeClient = X5ChromeClient()
    }

    /**
     * The platform callback is wrapped in X5's own ValueCallback type. A null callback passes null
     * to the engine.
     */
    override fun executeJavaScript(script: String, valueCallback: ValueCallback<String>?) =
        webView.evaluateJavascript(script, valueCallback?.let { callback -> com.tencent.smtt.sdk.ValueCallback<String> { callback.onReceiveValue(it) } })

    override fun getWebView(): View = webView

    /**
     * Casts the engine's view to ViewGroup, so this throws ClassCastException if that view is not
     * a ViewGroup; the overload below does the same.
     */
    override fun addToInnerView(view: View, width: Int, height: Int) = (webView.view as ViewGroup).addView(view, width, height)

    override fun addToInnerView(view: View, layoutParams: ViewGroup.LayoutParams) = (webView.view as ViewGroup).addView(view, layoutParams)

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, interfaceName: String) = webView.addJavascriptInterface(obj, interfaceName)

    override fun removeJavascriptInterface(interfaceName: String) = webView.removeJavascriptInterface(interfaceName)

    override fun setWebViewClient(client: WebViewClient) {
        sdkClient = client
    }

    override fun getWebViewClient(): WebViewClient = sdkClient

    override fun setWebChromeClient(client: WebChromeClient) {
        sdkChromeClient = client
    }

    override fun getWebChromeClient(): WebChromeClient = sdkChromeClient

    /**
     * X5 calls its own listener type, so the platform listener is wrapped and receives the five
     * values unchanged.
     */
    override fun setDownloadListener(listener: DownloadListener) =
        webView.setDownloadListener { url, userAgent, disposition, mimeType, length -> listener.onDownloadStart(url, userAgent, disposition, mimeType, length) }

    /**
     * A null header map takes the one-argument overload; a non-null map, even an empty one, goes
     * to the header overload.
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

    // X5 keeps its own back-forward list type, so only the bundle carries the state.
    override fun saveState(outState: Bundle): WebBackForwardList? {
        webView.saveState(outState)
        return null
    }

    override fun getCertificate(): SslCertificate? = webView.certificate

    override fun setCertificate(certificate: SslCertificate?) = webView.setCertificate(certificate)

    override fun savePassword(host: String?, username: String?, password: String?) = webView.savePassword(host, username, password)

    override fun setHttpAuthUsernamePassword(host: String?, realm: String?, username: String?, password: String?) =
        webView.setHttpAuthUsernamePassword(host, realm, username, password)

    override fun getHttpAuthUsernamePassword(host: String?, realm: String?): Array<String>? =
        webView.getHttpAuthUsernamePassword(host, realm)

    override fun destroy() {
        // The flag is raised before the engine is torn down, so isDestroyed reports true even if
        // the engine's destroy throws.
        destroyed = true
        webView.destroy()
    }

    override fun onResume() = webView.onResume()

    override fun onPause() = webView.onPause()

    override fun isDestroyed() = destroyed

    /**
     * Only changes the flag; setting false does not bring back an engine that destroy has already
     * torn down.
     */
    override fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    override fun getProgress() = webView.progress

    override fun getInnerView(): View? = webView.view

    override fun getRendererRequestedPriority() = webView.rendererRequestedPriority

    override fun overlayHorizontalScrollbar() = webView.overlayHorizontalScrollbar()

    override fun getRendererPriorityWaivedWhenNotVisible() = webView.rendererPriorityWaivedWhenNotVisible

    /**
     * X5's listener type is wrapped, and the platform listener receives null as its view since no
     * android.webkit.WebView exists here. A null listener passes null to the engine.
     */
    override fun setPictureListener(listener: android.webkit.WebView.PictureListener?) =
        webView.setPictureListener(listener?.let { l -> com.tencent.smtt.sdk.WebView.PictureListener { _, picture -> l.onNewPicture(null, picture) } })

    override fun overlayVerticalScrollbar() = webView.overlayVerticalScrollbar()

    override fun getVisibleTitleHeight() = webView.visibleTitleHeight

    override fun setWebViewShouldBeTouched(isTouch: Boolean) {
        webViewShouldBeTouched = isTouch
    }

    override fun isWebViewShouldBeTouched() = webViewShouldBeTouched

    override fun setScrollBarStyle(style: Int) {
        webView.setScrollBarStyle(style)
    }

    override fun getFavicon(): Bitmap? = webView.favicon

    override fun setInitialScale(scaleInPercent: Int) = webView.setInitialScale(scaleInPercent)

    override fun getTitle(): String? = webView.title

    override fun getOriginalUrl(): String? = webView.originalUrl

    override fun getScale() = webView.scale

    override fun setHorizontalScrollbarOverlay(overlay: Boolean) = webView.setHorizontalScrollbarOverlay(overlay)

    override fun setVerticalScrollbarOverlay(overlay: Boolean) = webView.setVerticalScrollbarOverlay(overlay)

    override fun isPrivateBrowsingEnabled() = webView.isPrivateBrowsingEnabled()

    /**
     * Applied to the engine's view property, not to the wrapper, as are the scroll listener and
     * addToInnerView.
     */
    override fun setScrollBarEnabled(isHorizontal: Boolean, isVertical: Boolean) {
        webView.view.isHorizontalScrollBarEnabled = isHorizontal
        webView.view.isVerticalScrollBarEnabled = isVertical
    }

    override fun getWebScrollX() = webView.webScrollX

    override fun getWebScrollY() = webView.webScrollY

    override fun getContentHeight() = webView.contentHeight

    override fun setRendererPriorityPolicy(rendererRequestedPriority: Int, waivedWhenNotVisible: Boolean) =
        webView.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible)

    override fun pageUp(top: Boolean) = webView.pageUp(top)

    override fun pageDown(bottom: Boolean) = webView.pageDown(bottom)

    /**
     * Always true for this class, whereas isUseX5Core below asks the engine which core it runs on.
     */
    override fun isTbsWebView() = true

    /**
     * Uses View.setOnScrollChangeListener on the engine's view, which needs API level 23 and
     * replaces any listener set there before. The scrolled view itself is not passed on.
     */
    override fun setOnScrollListener(onScrollListener: IWebView.OnScrollListener) =
        webView.view.setOnScrollChangeListener { _, l, t, oldl, oldt -> onScrollListener.onScrollChanged(l, t, oldl, oldt) }

    override fun loadData(data: String, mimeType: String, encoding: String) = webView.loadData(data, mimeType, encoding)

    override fun flingScroll(vx: Int, vy: Int) = webView.flingScroll(vx, vy)

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) =
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)

    override fun postUrl(url: String, postData: ByteArray) = webView.postUrl(url, postData)

    override fun freeMemory() = webView.freeMemory()

    override fun clearSslPreferences() = webView.clearSslPreferences()

    override fun createPrintDocumentAdapter(documentName: String): Any? = webView.createPrintDocumentAdapter(documentName)

    override fun clearView() = webView.clearView()

    override fun capturePicture(): Picture? = webView.capturePicture()

    // X5 has its own settings type; callers reach it through getWebView().
    override fun getSettings(): WebSettings? = null

    override fun isUseX5Core() = webView.getIsX5Core()

    override fun setMapTrackballToArrowKeys(setMap: Boolean) = webView.setMapTrackballToArrowKeys(setMap)

    /**
     * Null for the same reason saveState returns null.
     */
    override fun copyBackForwardList(): WebBackForwardList? = null

    override fun reload() = webView.reload()

    override fun stopLoading() = webView.stopLoading()

    override fun zoomIn() = webView.zoomIn()

    override fun zoomOut() = webView.zoomOut()

    override fun invokeZoomPicker() = webView.invokeZoomPicker()

    /**
     * Copies the engine's hit type and extra into the module's HitTestResult.
     */
    override fun hitTestResult(): HitTestResult? = webView.hitTestResult.let { HitTestResult(it.type, it.extra) }

    override fun requestFocusNodeHref(hrefMsg: Message?) = webView.requestFocusNodeHref(hrefMsg)

    override fun requestImageRef(msg: Message?) = webView.requestImageRef(msg)

    override fun saveWebArchive(filename: String) = webView.saveWebArchive(filename)

    /**
     * Same callback wrapping as executeJavaScript; a null callback passes null.
     */
    override fun saveWebArchive(basename: String, autoname: Boolean, callback: ValueCallback<String>?) =
        webView.saveWebArchive(basename, autoname, callback?.let { c -> com.tencent.smtt.sdk.ValueCallback<String> { c.onReceiveValue(it) } })

    override fun canZoomIn() = webView.canZoomIn()

    override fun canZoomOut() = webView.canZoomOut()

    override fun documentHasImages(response: Message?) = webView.documentHasImages(response)

    /**
     * As with saveState, the engine restores from the bundle and no platform history list is
     * returned.
     */
    override fun restoreState(inState: Bundle): WebBackForwardList? {
        webView.restoreState(inState)
        return null
    }

    /**
     * Adapts X5's dialog result to the module's JsResult. Confirm and cancel go straight to the X5
     * object, so a client that handles a JS dialog answers the engine through these.
     */
    private fun X5JsResult.neutral() = object : JsResult {
        override fun confirm() = this@neutral.confirm()
        override fun cancel() = this@neutral.cancel()
    }

    /**
     * Prompt variant: adds confirm with the entered text, alongside plain confirm and cancel.
     */
    private fun X5JsPromptResult.neutralPrompt() = object : JsPromptResult {
        override fun confirm(result: String?) = this@neutralPrompt.confirm(result)
        override fun confirm() = this@neutralPrompt.confirm()
        override fun cancel() = this@neutralPrompt.cancel()
    }

    /**
     * Gives a platform WebResourceRequest view of an X5 request, read live on each getter. Null
     * request headers become an empty map, so getRequestHeaders never returns null.
     */
    private fun X5WebResourceRequest.neutral() = object : WebResourceRequest {
        override fun getUrl(): Uri = this@neutral.url
        override fun isForMainFrame() = this@neutral.isForMainFrame
        override fun isRedirect() = this@neutral.isRedirect
        override fun hasGesture() = this@neutral.hasGesture()
        override fun getMethod(): String = this@neutral.method
        override fun getRequestHeaders(): Map<String, String> = this@neutral.requestHeaders.orEmpty()
    }

    /**
     * Converts a client's platform response back to X5's type field by field, including the data
     * stream, for shouldInterceptRequest.
     */
    private fun WebResourceResponse.x5() =
        X5WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data)

    /**
     * Each override drops the engine's view argument and calls sdkClient with this wrapper,
     * converting X5 types on the way. Return values go back to the engine as they are, except that
     * shouldInterceptRequest converts its response.
     */
    private inner class X5Client : com.tencent.smtt.sdk.WebViewClient() {
        // A getter, not a stored value, naming the enclosing wrapper.
        private val view get() = this@X5WebView

        override fun onPageStarted(v: com.tencent.smtt.sdk.WebView, url: String?, favicon: Bitmap?) =
            sdkClient.onPageStarted(view, url, favicon)

        override fun onPageFinished(v: com.tencent.smtt.sdk.WebView, url: String?) = sdkClient.onPageFinished(view, url)

        override fun onPageCommitVisible(v: com.tencent.smtt.sdk.WebView, url: String?) = sdkClient.onPageCommitVisible(view, url)

        override fun onLoadResource(v: com.tencent.smtt.sdk.WebView, url: String?) = sdkClient.onLoadResource(view, url)

        override fun onUnhandledKeyEvent(v: com.tencent.smtt.sdk.WebView, event: KeyEvent?) = sdkClient.onUnhandledKeyEvent(view, event)

        override fun onScaleChanged(v: com.tencent.smtt.sdk.WebView, oldScale: Float, newScale: Float) =
            sdkClient.onScaleChanged(view, oldScale, newScale)

        override fun onFormResubmission(v: com.tencent.smtt.sdk.WebView, dontResend: Message, resend: Message?) =
            sdkClient.onFormResubmission(view, dontResend, resend)

        override fun onTooManyRedirects(v: com.tencent.smtt.sdk.WebView, cancelMsg: Message?, continueMsg: Message?) =
            sdkClient.onTooManyRedirects(view, cancelMsg, continueMsg)

        override fun onReceivedError(v: com.tencent.smtt.sdk.WebView, errorCode: Int, description: String?, failingUrl: String?) =
            sdkClient.onReceivedError(view, errorCode, description, failingUrl)

        // The client hears the error first, as a module WebResourceError carrying X5's code and
        // description; X5's default handling runs after it.
        override fun onReceivedError(v: com.tencent.smtt.sdk.WebView, request: X5WebResourceRequest, error: X5WebResourceError) {
            sdkClient.onReceivedError(view, request.neutral(), WebResourceError(error.errorCode, error.description))
            super.onReceivedError(v, request, error)
        }

        override fun shouldOverrideKeyEvent(v: com.tencent.smtt.sdk.WebView, event: KeyEvent?) = sdkClient.shouldOverrideKeyEvent(view, event)

        // The handler the client gets offers only cancel. The client can refuse the request
        // through it but cannot answer it.
        override fun onReceivedHttpAuthRequest(v: com.tencent.smtt.sdk.WebView, handler: X5HttpAuthHandler, host: String?, realm: String?) =
            sdkClient.onReceivedHttpAuthRequest(view, object : HttpAuthHandler {
                override fun cancel() = handler.cancel()
            }, host, realm)

        // Uses the same cancel-only handler as the auth request. X5's error becomes a platform
        // SslError built from its primary error, certificate and URL, and a null error stays null.
        override fun onReceivedSslError(v: com.tencent.smtt.sdk.WebView, handler: X5SslErrorHandler, error: X5SslError?) =
            sdkClient.onReceivedSslError(view, object : SslErrorHandler {
                override fun cancel() = handler.cancel()
            }, error?.let { SslError(it.primaryError, it.certificate, it.url) })

        // The request form wraps the request with neutral(); the URL form below passes the string
        // to the matching client method.
        override fun shouldOverrideUrlLoading(v: com.tencent.smtt.sdk.WebView, request: X5WebResourceRequest) =
            sdkClient.shouldOverrideUrlLoading(view, request.neutral())

        override fun shouldOverrideUrlLoading(v: com.tencent.smtt.sdk.WebView, url: String?) =
            sdkClient.shouldOverrideUrlLoading(view, url)

        // A null response from the client stays null for the engine, and a non-null one is
        // converted with x5(). extInfo is passed on untouched.
        override fun shouldInterceptRequest(v: com.tencent.smtt.sdk.WebView, request: X5WebResourceRequest, extInfo: Bundle?): X5WebResourceResponse? =
            sdkClient.shouldInterceptRequest(view, request.neutral(), extInfo)?.x5()

        override fun doUpdateVisitedHistory(v: com.tencent.smtt.sdk.WebView, url: String?, isReload: Boolean) =
            sdkClient.doUpdateVisitedHistory(view, url, isReload)

        override fun onReceivedLoginRequest(v: com.tencent.smtt.sdk.WebView, realm: String?, account: String?, args: String?) =
            sdkClient.onReceivedLoginRequest(view, realm, account, args)

        // The client's RenderProcessGoneDetail exposes only didCrash, read from X5's detail on
        // each call. The client's return value goes back to the engine.
        override fun onRenderProcessGone(v: com.tencent.smtt.sdk.WebView, detail: RenderProcessGoneDetail) =
            sdkClient.onRenderProcessGone(view, object : WebViewClient.RenderProcessGoneDetail {
                override fun didCrash() = detail.didCrash()
            })
    }

    /**
     * Follows the same pattern as X5Client for chrome events: the wrapper replaces the engine
     * view, X5 results and callbacks are wrapped, and return values go back to the engine.
     */
    private inner class X5ChromeClient : com.tencent.smtt.sdk.WebChromeClient() {
        private val view get() = this@X5WebView

        override fun onJsTimeout() = sdkChromeClient.onJsTimeout()

        override fun onJsAlert(v: com.tencent.smtt.sdk.WebView, url: String?, message: String?, result: X5JsResult) =
            sdkChromeClient.onJsAlert(view, url, message, result.neutral())

        override fun onJsBeforeUnload(v: com.tencent.smtt.sdk.WebView, url: String?, message: String?, result: X5JsResult) =
            sdkChromeClient.onJsBeforeUnload(view, url, message, result.neutral())

        override fun onJsConfirm(v: com.tencent.smtt.sdk.WebView, url: String?, message: String?, result: X5JsResult) =
            sdkChromeClient.onJsConfirm(view, url, message, result.neutral())

        override fun onJsPrompt(v: com.tencent.smtt.sdk.WebView, url: String?, message: String?, defaultValue: String?, result: X5JsPromptResult) =
            sdkChromeClient.onJsPrompt(view, url, message, defaultValue, result.neutralPrompt())

        /**
         * Rebuilds a platform ConsoleMessage. The level is mapped by enum name with valueOf, which
         * throws IllegalArgumentException if X5 reports a level name the platform enum lacks.
         */
        override fun onConsoleMessage(consoleMessage: X5ConsoleMessage) = sdkChromeClient.onConsoleMessage(
            ConsoleMessage(consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber(),
                ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name))
        )

        override fun onProgressChanged(v: com.tencent.smtt.sdk.WebView, newProgress: Int) = sdkChromeClient.onProgressChanged(view, newProgress)

        override fun onReceivedTitle(v: com.tencent.smtt.sdk.WebView, title: String?) = sdkChromeClient.onReceivedTitle(view, title)

        override fun onReceivedIcon(v: com.tencent.smtt.sdk.WebView, icon: Bitmap?) = sdkChromeClient.onReceivedIcon(view, icon)

        override fun onReceivedTouchIconUrl(v: com.tencent.smtt.sdk.WebView, url: String?, precomposed: Boolean) =
            sdkChromeClient.onReceivedTouchIconUrl(view, url, precomposed)

        /**
         * The callback the client gets forwards origin, allow and retain to X5's callback
         * unchanged.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback) =
            sdkChromeClient.onGeolocationPermissionsShowPrompt(origin) { o, allow, retain -> callback.invoke(o, allow, retain) }

        override fun onGeolocationPermissionsHidePrompt() = sdkChromeClient.onGeolocationPermissionsHidePrompt()

        override fun onPermissionRequest(request: X5PermissionRequest) = sdkChromeClient.onPermissionRequest(request.neutral())

        override fun onPermissionRequestCanceled(request: X5PermissionRequest) = sdkChromeClient.onPermissionRequestCanceled(request.neutral())

        /**
         * Wraps X5's permission request as the platform class, reading origin and resources from
         * it on each call; grant and deny act on the X5 request.
         */
        private fun X5PermissionRequest.neutral() = object : PermissionRequest() {
            override fun getOrigin(): Uri = this@neutral.origin
            override fun getResources(): Array<String> = this@neutral.resources
            override fun grant(resources: Array<String>) = this@neutral.grant(resources)
            override fun deny() = this@neutral.deny()
        }

        /**
         * X5's callback goes to the client as it is, with no wrapping.
         */
        override fun getVisitedHistory(callback: com.tencent.smtt.sdk.ValueCallback<Array<String>>) = sdkChromeClient.getVisitedHistory(callback)

        override fun onRequestFocus(v: com.tencent.smtt.sdk.WebView) = sdkChromeClient.onRequestFocus(view)

        override fun onCloseWindow(v: com.tencent.smtt.sdk.WebView) = sdkChromeClient.onCloseWindow(view)

        override fun onCreateWindow(v: com.tencent.smtt.sdk.WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message) =
            sdkChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

        /**
         * The hide callback the client gets calls X5's onCustomViewHidden; the orientation
         * overload below does the same.
         */
        override fun onShowCustomView(customView: View, callback: IX5WebChromeClient.CustomViewCallback) =
            sdkChromeClient.onShowCustomView(customView) { callback.onCustomViewHidden() }

        override fun onShowCustomView(customView: View, requestedOrientation: Int, callback: IX5WebChromeClient.CustomViewCallback) =
            sdkChromeClient.onShowCustomView(customView, requestedOrientation) { callback.onCustomViewHidden() }

        override fun onHideCustomView() = sdkChromeClient.onHideCustomView()

        /**
         * The poster and the progress view are taken from the chrome client each time the engine
         * asks for them.
         */
        override fun getDefaultVideoPoster(): Bitmap? = sdkChromeClient.defaultVideoPoster

        override fun getVideoLoadingProgressView(): View? = sdkChromeClient.videoLoadingProgressView

        /**
         * The X5 ValueCallback goes to the client as it is.
         */
        override fun openFileChooser(valueCallback: com.tencent.smtt.sdk.ValueCallback<Uri>, acceptType: String, capture: String) =
            sdkChromeClient.openFileChooser(valueCallback, acceptType, capture)

        /**
         * Only the params are wrapped, as a platform FileChooserParams whose getters read X5's
         * params on each call. The X5 filePathCallback is passed through, so the client answers
         * through it.
         */
        override fun onShowFileChooser(v: com.tencent.smtt.sdk.WebView, filePathCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>,
                                       params: FileChooserParams) =
            sdkChromeClient.onShowFileChooser(view, filePathCallback, object : android.webkit.WebChromeClient.FileChooserParams() {
                override fun getMode() = params.mode
                override fun getAcceptTypes(): Array<String> = params.acceptTypes
                override fun isCaptureEnabled() = params.isCaptureEnabled
                override fun getTitle(): CharSequence? = params.title
                override fun getFilenameHint(): String? = params.filenameHint
                override fun createIntent(): Intent = params.createIntent()
            })

        /**
         * The client's quota callback hands the new quota straight to X5's QuotaUpdater.
         */
        override fun onExceededDatabaseQuota(url: String?, databaseIdentifier: String?, quota: Long, estimatedDatabaseSize: Long,
                                             totalQuota: Long, quotaUpdater: com.tencent.smtt.sdk.WebStorage.QuotaUpdater) =
            sdkChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota) {
                quotaUpdater.updateQuota(it)
            }
    }
}

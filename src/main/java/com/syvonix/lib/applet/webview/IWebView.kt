/*
 * Declares a web view wrapper that exposes the embedded view and an inner container. It mirrors
 * most android.webkit.WebView operations, including navigation, history, zoom, scrolling, caching,
 * state saving and stored authentication data. Client callbacks go through the package's own
 * WebViewClient and WebChromeClient types. The interface also extends JSBridgeSender, so every
 * implementation carries those members too. Apart from getViewId, every member is abstract, so
 * each implementation decides all behaviour.
 */
package com.syvonix.lib.applet.webview

import android.graphics.Bitmap
import android.graphics.Picture
import android.net.http.SslCertificate
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebSettings
import com.syvonix.lib.applet.service.JSBridgeSender

interface IWebView : JSBridgeSender {

    fun getWebView(): View

    /**
     * Two overloads attach a child to the inner view: one takes a plain width and height, the
     * other full layout params.
     */
    fun addToInnerView(view: View, width: Int, height: Int)

    fun addToInnerView(view: View, layoutParams: ViewGroup.LayoutParams)

    fun addJavascriptInterface(obj: Any, interfaceName: String)

    fun removeJavascriptInterface(interfaceName: String)

    fun setWebViewClient(client: WebViewClient)

    fun getWebViewClient(): WebViewClient

    fun setWebChromeClient(client: WebChromeClient)

    fun getWebChromeClient(): WebChromeClient

    fun setDownloadListener(listener: DownloadListener)

    /**
     * extraHeader may be null; the single-argument overload below takes no headers at all.
     */
    fun loadUrl(url: String, extraHeader: Map<String, String>?)

    fun loadUrl(url: String)

    fun getUrl(): String?

    fun canGoBack(): Boolean

    fun goBack()

    fun canGoForward(): Boolean

    fun goForward()

    fun goBackOrForward(steps: Int)

    fun canGoBackOrForward(steps: Int): Boolean

    fun clearHistory()

    fun clearFormData()

    fun clearCache(includeDiskFiles: Boolean)

    fun pauseTimers()

    fun resumeTimers()

    fun setNetworkAvailable(networkUp: Boolean)

    /**
     * Returns a nullable history list. It pairs with restoreState at the end of this interface,
     * which reads from the same kind of Bundle.
     */
    fun saveState(outState: Bundle): WebBackForwardList?

    fun getCertificate(): SslCertificate?

    fun setCertificate(certificate: SslCertificate?)

    fun savePassword(host: String?, username: String?, password: String?)

    fun setHttpAuthUsernamePassword(host: String?, realm: String?, username: String?, password: String?)

    fun getHttpAuthUsernamePassword(host: String?, realm: String?): Array<String>?

    fun destroy()

    fun onResume()

    fun onPause()

    /**
     * isDestroyed and setDestroyed form a settable flag that is declared separately from
     * destroy().
     */
    fun isDestroyed(): Boolean

    fun setDestroyed(destroyed: Boolean)

    fun getProgress(): Int

    fun getInnerView(): View?

    fun getRendererRequestedPriority(): Int

    fun overlayHorizontalScrollbar(): Boolean

    fun getRendererPriorityWaivedWhenNotVisible(): Boolean

    fun setPictureListener(listener: android.webkit.WebView.PictureListener?)

    fun overlayVerticalScrollbar(): Boolean

    fun getVisibleTitleHeight(): Int

    /**
     * A paired setter and getter for whether the web view should receive touches.
     */
    fun setWebViewShouldBeTouched(isTouch: Boolean)
    fun isWebViewShouldBeTouched(): Boolean

    /**
     * Defaults to hashCode(), so unless an implementation overrides it, two live instances are not
     * guaranteed distinct ids.
     */
    fun getViewId(): Int {
        return hashCode()
    }

    fun setScrollBarStyle(style: Int)

    fun getFavicon(): Bitmap?

    fun setInitialScale(scaleInPercent: Int)

    fun getTitle(): String?

    fun getOriginalUrl(): String?

    fun getScale(): Float

    fun setHorizontalScrollbarOverlay(overlay: Boolean)

    fun setVerticalScrollbarOverlay(overlay: Boolean)

    fun isPrivateBrowsingEnabled(): Boolean

    fun setScrollBarEnabled(isHorizontal: Boolean, isVertical: Boolean)

    fun getWebScrollX(): Int

    fun getWebScrollY(): Int

    fun getContentHeight(): Int

    fun setRendererPriorityPolicy(rendererRequestedPriority: Int, waivedWhenNotVisible: Boolean)

    fun pageUp(top: Boolean): Boolean

    fun pageDown(bottom: Boolean): Boolean

    fun isTbsWebView(): Boolean

    /**
     * Registers the nested OnScrollListener, whose callback receives the new and old scroll
     * offsets.
     */
    fun setOnScrollListener(onScrollListener: OnScrollListener)

    fun loadData(data: String, mimeType: String, encoding: String)

    fun flingScroll(vx: Int, vy: Int)

    fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?)

    fun postUrl(url: String, postData: ByteArray)

    fun freeMemory()

    fun clearSslPreferences()

    /**
     * Typed as Any?, so callers must cast the returned adapter themselves.
     */
    fun createPrintDocumentAdapter(documentName: String): Any?

    fun clearView()

    fun capturePicture(): Picture?

    fun getSettings(): WebSettings?

    fun isUseX5Core(): Boolean

    fun setMapTrackballToArrowKeys(setMap: Boolean)

    fun copyBackForwardList(): WebBackForwardList?

    fun reload()

    fun stopLoading()

    fun zoomIn(): Boolean

    fun zoomOut(): Boolean

    fun invokeZoomPicker()

    /**
     * Returns the package's own HitTestResult type rather than the platform one, and may return
     * null.
     */
    fun hitTestResult(): HitTestResult?

    fun requestFocusNodeHref(hrefMsg: Message?)

    fun requestImageRef(msg: Message?)

    fun saveWebArchive(filename: String)

    fun saveWebArchive(basename: String, autoname: Boolean, callback: ValueCallback<String>?)

    fun canZoomIn(): Boolean

    fun canZoomOut(): Boolean

    fun documentHasImages(response: Message?)

    fun restoreState(inState: Bundle): WebBackForwardList?

    interface OnScrollListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}

/*
 * Holds overridable defaults for web page callbacks. The JavaScript alert, before-unload, confirm
 * and prompt hooks return false, leaving the dialog to the web view. Geolocation, file chooser and
 * storage quota requests are settled at once, with a denial, an empty result or the unchanged
 * quota. Subclasses override the open members to handle an event themselves, and most of the
 * remaining members do nothing or return false or null.
 */
package com.syvonix.lib.applet.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebStorage

open class WebChromeClient {
    /**
     * 通知宿主应用当前 Javascript 已超时
     * @return 如果宿主应用处理了超时事件返回 true，否则返回 false。后者会由 webView 展示一个系统对话框。
     */
    open fun onJsTimeout(): Boolean {
        // Defaulting to true suppresses the system timeout dialog described above.
        return true
    }

    /**
     * 显示 JavaScript Alert 对话框
     * @param webView
     * @param url
     * @param message
     * @param result
     * @return 如果宿主应用处理了该事件返回 true，否则返回 false，后者会由 webView 展示一个系统对话框
     */
    open fun onJsAlert(webView: IWebView, url: String?, message: String?, result: JsResult): Boolean {
        return false
    }

    /**
     * Follows the same contract as onJsAlert for the before-unload prompt: returning false leaves
     * the dialog to the web view.
     */
    open fun onJsBeforeUnload(
        webView: IWebView, url: String?,
        message: String?, result: JsResult
    ): Boolean {
        return false
    }

    /**
     *  显示 JavaScript Confirm 对话框
     */
    open fun onJsConfirm(webView: IWebView, url: String?, message: String?, result: JsResult): Boolean {
        return false
    }

    /**
     *  显示 JavaScript Prompt 对话框
     */
    open fun onJsPrompt(
        webView: IWebView, url: String?,
        message: String?, defaultValue: String?, result: JsPromptResult
    ): Boolean {
        return false
    }

    /**
     *  显示控制台消息
     */
    open fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return false
    }

    /**
     *  通知APP加载进度
     */
    open fun onProgressChanged(webView: IWebView, newProgress: Int) {}


    /**
     *  通知APP标题信息
     */
    open fun onReceivedTitle(webView: IWebView, title: String?) {}

    /**
     *  通知APP Favicons 信息
     */
    open fun onReceivedIcon(webView: IWebView, icon: Bitmap?) {}

    /**
     *  通知APP 触摸图标信息
     */
    open fun onReceivedTouchIconUrl(webView: IWebView, url: String?, precomposed: Boolean) {}

    /**
     *  通知APP定位权限请求
     */
    open fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback
    ) {
        // Denies the origin and passes false for retain, so the denial is not remembered and the
        // prompt can come again.
        callback.invoke(origin, false, false)
    }

    /**
     * 通知APP定位权限需要隐藏
     */
    open fun onGeolocationPermissionsHidePrompt() {}

    /**
     * Neither grants nor denies, so the request stays unanswered unless a subclass calls grant or
     * deny.
     */
    open fun onPermissionRequest(request: PermissionRequest) {
    }

    /**
     * 通知APP权限请求已取消
     */
    fun onPermissionRequestCanceled(request: PermissionRequest) {
    }

    /**
     * 通知APP 已访问页面的链接历史
     * @param callback 调用此回调通知UCWebView App的数据结果，如果App不需要返回数据，则可以不调用
     */
    open fun getVisitedHistory(callback: ValueCallback<Array<String>>) {}

    /**
     * 通知APP 当前页面已获取焦点
     */
    fun onRequestFocus(webView: IWebView) {}

    /**
     * 通知APP 窗口已关闭
     */
    open fun onCloseWindow(webView: IWebView) {}

    /**
     * Returning false declines the new window, and this default never sends resultMsg.
     */
    open fun onCreateWindow(
        webView: IWebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        return false
    }

    /**
     * 通知APP进入全屏模式
     */
    open fun onShowCustomView(view: View, callback: android.webkit.WebChromeClient.CustomViewCallback) {}

    /**
     * 通知APP退出全屏模式
     */
    open fun onHideCustomView() {}

    /**
     * 全屏模式的 videoView 显示 Loading 时显示的背景图案
     */
    open val defaultVideoPoster: Bitmap?
        get() = null

    /**
     * 全屏模式的 videoView 显示 Loading 时的进度
     */
    open val videoLoadingProgressView: View?
        get() = null

    /**
     * This overload is not open, so it stays empty in every subclass; only the two-argument
     * version can be overridden.
     */
    fun onShowCustomView(
        view: View,
        requestedOrientation: Int,
        callback: android.webkit.WebChromeClient.CustomViewCallback
    ) {
    }

    open fun openFileChooser(
        valueCallback: ValueCallback<Uri?>,
        acceptType: String,
        capture: String
    ) {
        // Delivers null at once, ending the chooser with no file selected.
        valueCallback.onReceiveValue(null)
    }


    /**
     * 显示文件选择器
     */
    open fun onShowFileChooser(
        webView: IWebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: android.webkit.WebChromeClient.FileChooserParams
    ): Boolean {
        // Returning false reports that no chooser was shown, and filePathCallback is left
        // uncalled.
        return false
    }

    open fun onExceededDatabaseQuota(
        url: String?,
        databaseIdentifier: String?,
        quota: Long,
        estimatedDatabaseSize: Long,
        totalQuota: Long,
        quotaUpdater: WebStorage.QuotaUpdater
    ) {
        // Passes the current quota back unchanged, so no extra storage is granted. For example, a
        // 5 MB quota with an estimatedDatabaseSize of 6 MB stays at 5 MB.
        quotaUpdater.updateQuota(quota)
    }
}

/*
 * Supplies the web chrome callbacks for applet pages. Geolocation, camera and microphone requests
 * go through Android runtime permissions, and geolocation also needs an in-app confirm dialog.
 * Database quota is doubled on request, and JS alerts are confirmed at once. Progress and title
 * changes are forwarded to an optional ChromeCallback, and file choosing is delegated to a lazily
 * built FinHTMLWebViewFilePicker. Results for that picker only arrive if the owning activity
 * forwards onActivityResult here, and host, callback and webview are internal fields that outside
 * code fills in.
 */
package com.syvonix.lib.applet.page.view.webview

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.modules.permission.askForPermissions
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.modules.permission.isPermissionGranted
import com.syvonix.lib.applet.webview.IWebView
import com.syvonix.lib.applet.webview.JsResult

@Keep
open class FinHTMLWebChromeClient(activity: Activity) : BaseWebChromeClient(activity) {

    /**
     * Built on first use, so host's appId is read once then; if host is still null the picker
     * keeps an empty string from then on.
     */
    private val filePicker: FinHTMLWebViewFilePicker by lazy {
        FinHTMLWebViewFilePicker(activity, host?.appId ?: "")
    }

    internal var callback: ChromeCallback? = null

    internal var webview: IWebView? = null

    /**
     * Also triggers the picker's lazy creation if it has not been built yet.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        filePicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onExceededDatabaseQuota(url: String?, databaseIdentifier: String?, quota: Long, estimatedDatabaseSize: Long, totalQuota: Long, quotaUpdater: WebStorage.QuotaUpdater) {
        // Grants twice the current total quota, e.g. 5 MB becomes 10 MB, each time the limit is
        // exceeded.
        quotaUpdater.updateQuota(totalQuota * 2)
    }

    /**
     * Two stages: Android location permission first, then a dialog naming the origin; any denial
     * answers false with retain false, so the page may ask again later.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
        activity.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            onDenied = { callback.invoke(origin, false, false) },
            onNeverAskAgain = { callback.invoke(origin, false, false) },
            onGranted = {
            AlertDialog.Builder(activity)
                .setMessage(origin + activity.getString(R.string.fin_applet_request_location_information))
                .setPositiveButton(activity.getString(R.string.fin_applet_allow), DialogInterface.OnClickListener { _, _ ->
                    callback.invoke(origin, true, false)
                })
                .setNegativeButton(activity.getString(R.string.fin_applet_scope_location_disallow), DialogInterface.OnClickListener { _, _ ->
                    callback.invoke(origin, false, false)
                })
                .create().show()
        })
    }

    override fun onJsAlert(webView: IWebView, url: String?, message: String?, result: JsResult): Boolean {
        // The alert is confirmed before the base handler runs, so the page is never left waiting
        // for the user.
        result.confirm()
        return super.onJsAlert(webView, url, message, result)
    }

    /**
     * Maps each requested media resource to its Android permission; resources other than audio and
     * video capture add nothing to the set.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        val resources = request.resources
        val permissions = HashSet<String>()
        if (resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            permissions.add(Manifest.permission.CAMERA)
        }

        // If the permissions are already held, every requested resource is granted without a
        // prompt.
        if (isPermissionGranted(activity, *permissions.toTypedArray())) {
            request.grant(resources)
        } else {
            // The whole request is granted or denied as one; there is no partial grant.
            activity.checkPermissions(
                *permissions.toTypedArray(),
                onGranted = { request.grant(resources) },
                onDenied = { request.deny() },
                onNeverAskAgain = { request.deny() })
        }
    }

    /**
     * The base handler runs first, then the optional callback.
     */
    override fun onProgressChanged(webView: IWebView, newProgress: Int) {
        super.onProgressChanged(webView, newProgress)
        callback?.onProgress(webView, newProgress)
    }

    override fun onReceivedTitle(webView: IWebView, title: String?) {
        super.onReceivedTitle(webView, title)
        callback?.onTitle(webView, title)
    }

    /**
     * Returns the picker's result, which tells WebView whether the chooser was handled.
     */
    override fun onShowFileChooser(webView: IWebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        return filePicker.onShowFileChooser(filePathCallback, fileChooserParams)
    }

    /**
     * The capture hint is not passed on; only the accept type is.
     */
    override fun openFileChooser(valueCallback: ValueCallback<Uri?>, acceptType: String, capture: String) {
        filePicker.openFileChooser(valueCallback, acceptType)
    }

    /**
     * Receives page title and load progress forwarded from this client.
     */
    interface ChromeCallback {

        fun onTitle(view: IWebView?, title: String?)

        fun onProgress(webView: IWebView?, progress: Int)

    }

}

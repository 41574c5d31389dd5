/*
 * Lets a web page's file input pick files through the system chooser, by either of two entry
 * points. Each entry point stores its callback and starts the chooser under the one request code.
 * The activity must then pass its result to onActivityResult, which answers whichever callbacks
 * are pending and clears them. A new request first answers any pending callback of its kind with
 * null, so no request is left unanswered.
 */
package com.syvonix.lib.applet.page.view.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

/** Picks the files a web page's file input asks for in the system's chooser; the activity hands its result on. */
internal class FinHTMLWebViewFilePicker(private val activity: Activity, appId: String) {

    companion object {
        private const val REQUEST_CODE_CHOOSE_FILE = 0x4f1
    }

    /**
     * Answered with every picked uri.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Answered with only the first picked uri.
     */
    private var uriCallback: ValueCallback<Uri?>? = null

    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        // The intent comes from the input's accept types and multiple flag; returning true tells
        // the web view the callback will be answered.
        activity.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), fileChooserParams.title), REQUEST_CODE_CHOOSE_FILE)
        return true
    }

    fun openFileChooser(valueCallback: ValueCallback<Uri?>, acceptType: String) {
        uriCallback?.onReceiveValue(null)
        uriCallback = valueCallback
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
            .setType(acceptType.ifEmpty { "*/*" })
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_CHOOSE_FILE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_CHOOSE_FILE) {
            return
        }
        // Several files come as the intent's clip data, one as its data; a cancelled choice gives null.
        val uris = data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
            ?: data?.data?.let { arrayOf(it) }
        // Anything but RESULT_OK answers null, even if the intent carries a uri.
        filePathCallback?.onReceiveValue(uris.takeIf { resultCode == Activity.RESULT_OK })
        uriCallback?.onReceiveValue(uris?.firstOrNull().takeIf { resultCode == Activity.RESULT_OK })
        // Cleared so a later result cannot answer the same request twice.
        filePathCallback = null
        uriCallback = null
    }
}

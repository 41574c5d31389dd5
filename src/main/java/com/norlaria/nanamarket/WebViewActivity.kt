/*
 * Shows one web page in a WebView built in code, with the title and url taken from the extras that
 * newIntent fills. JavaScript is enabled, and a JsBridge is exposed to the page under the name
 * Android, so the page closes this screen by calling performClick with success.
 */
package com.norlaria.nanamarket

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import util.StringUtils

class WebViewActivity : CoreActivity() {

    inner class JsBridge {

        // Closes the screen once the page reports success.
        @JavascriptInterface
        fun performClick(strl: String) {
            if (StringUtils.equals(strl, "success", true))
                finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsBridge(), "Android")
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // Without a url extra nothing is loaded, and the view stays blank.
        intent.getStringExtra(EXTRA_URL)?.let(webView::loadUrl)
    }

    companion object {
        private const val EXTRA_TITLE = "TITLE"
        private const val EXTRA_URL = "URL"

        /** Opens the url under the title; every caller passes false for both flags, which change nothing here. */
        @Suppress("UNUSED_PARAMETER")
        fun newIntent(context: Context, firstFlag: Boolean, title: String?, url: String?, secondFlag: Boolean): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
    }
}

// Stand-in for Capacitor's CapacitorWebView (com.capacitorjs:core): a WebView with JavaScript on.
package com.getcapacitor

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled")
open class CapacitorWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
    }
}

/*
 * Open, @Keep-annotated subclass of FinHTMLWebChromeClient that adds no behaviour of its own.
 */
package com.syvonix.lib.applet.page.view.webview

import android.app.Activity
import androidx.annotation.Keep

@Keep
open class AppletWebChromeClient(activity: Activity) : FinHTMLWebChromeClient(activity)

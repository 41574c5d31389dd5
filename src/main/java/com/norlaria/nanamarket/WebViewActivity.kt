package com.norlaria.nanamarket

import android.webkit.JavascriptInterface
import util.StringUtils

class WebViewActivity : CoreActivity() {

    inner class JsBridge {

        // Closes the screen once the page reports success.
        @JavascriptInterface
        fun performClick(strl: String) {
            // Any other reported value leaves the screen open.
            if (StringUtils.matches(strl, "success", true))
                finish()
        }
    }
}

package com.syvonix.lib.applet.main.host

import com.syvonix.lib.applet.page.PageCore

/** Runs [block] on the UI thread on the page core whose web view is [webViewId]; no page has it, nothing runs. */
fun Host.withPageCore(webViewId: Int, block: PageCore.() -> Unit) {
    activity.runOnUiThread {
        currentPage()?.pageCore?.takeIf { it.pageWebView.getViewId() == webViewId }?.block()
    }
}

/*
 * Exposes page and navigation events through both an asynchronous and a synchronous bridge path.
 * The asynchronous invoke forwards every event to the JS event listener with its parameters as a
 * JSON string. The synchronous invoke answers only getWebViewUrlSync: it reads the current page's
 * web-view URL on the main thread and returns the result as a JSON string.
 */
package com.syvonix.lib.applet.api.dialog

import android.os.Looper
import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.jsbridge.JsEventListener
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.utils.MainThreadHandler
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

internal class WebViewUrlSyncApi(
    private val host: Host,
    private val jsEventListener: JsEventListener
) : SyncApi(host.activity) {

    companion object {
        private const val ON_WEB_VIEW_URL = "getWebViewUrlSync"
    }

    override fun apis(): Array<String> {
        // Component hosts get the same list minus switchTab, navigateTo, redirectTo, reLaunch and
        // navigateBack.
        return if (host.isComponent) {
            arrayOf(
                "showToast",
                "hideToast",
                "showLoading",
                "hideLoading",
                "setNavigationBarTitle",
                "setNavigationBarColor",
                "showNavigationBarLoading",
                "hideNavigationBarLoading",
                "startPullDownRefresh",
                "stopPullDownRefresh",
                "setBackgroundTextStyle",
                "setBackgroundColor",
                "hideHomeButton",
                "setPageOrientation",
                ON_WEB_VIEW_URL
            )
        } else {
            arrayOf(
                "switchTab",
                "navigateTo",
                "redirectTo",
                "reLaunch",
                "navigateBack",
                "showToast",
                "hideToast",
                "showLoading",
                "hideLoading",
                "setNavigationBarTitle",
                "setNavigationBarColor",
                "showNavigationBarLoading",
                "hideNavigationBarLoading",
                "startPullDownRefresh",
                "stopPullDownRefresh",
                "setBackgroundTextStyle",
                "setBackgroundColor",
                "hideHomeButton",
                "setPageOrientation",
                ON_WEB_VIEW_URL
            )
        }
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        jsEventListener.dispatch(event, param.toString(), callback)
    }

    override fun invoke(event: String, param: JSONObject): String? {
        return when (event) {
            // Every other event returns null from the synchronous path.
            ON_WEB_VIEW_URL -> fetchWebViewUrl(event)
            else -> null
        }
    }

    /**
     * Blocks the caller until the main thread runs the posted block; on the main thread (a page's
     * call) the block runs at once, as a posted one would queue behind the waiting caller.
     */
    private fun fetchWebViewUrl(event: String): String {
        // Each branch of read sets this before counting down. The countDown and await pair orders
        // that write before the return reads it.
        var res = ""

        val latch = CountDownLatch(1)
        val read = Runnable {
            val page = host.currentPage()
            if (page == null) {
                res = getFailureRes(event, "page error")
                // Every exit of read counts the latch down, or latch.await below would block the
                // caller forever.
                latch.countDown()
                return@Runnable
            }

            val pageCore = page.pageCore
            if (!pageCore.isWebViewPage()) {
                res = getFailureRes(event, "not web-view page")
                latch.countDown()
                return@Runnable
            }

            // A null URL is returned as an empty data string.
            res = getSuccessRes(event).put("data", pageCore.getHtmlWebViewUrl()
                ?: "").toString()
            latch.countDown()
        }
        // On the main thread, read has already counted down, so await returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) read.run() else MainThreadHandler.getHandler().post(read)

        try {
            latch.await()
        } catch (t: Throwable) {
            // An interrupt while waiting is turned into a failure result carrying the throwable's
            // message.
            res = getFailureRes(event, t.getLocalizedMessage())
        }

        return res
    }
}

package com.syvonix.lib.applet

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.webview.IWebView
import com.syvonix.lib.applet.webview.TbsChecker
import com.syvonix.lib.applet.webview.WebChromeClient
import com.syvonix.lib.applet.webview.WebView
import com.syvonix.lib.applet.webview.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's WebView loads a page on the engine TbsChecker picks, and the engine's callbacks reach the SDK's clients. */
@RunWith(RobolectricTestRunner::class)
class AppletWebViewTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pageLoadsAndItsCallbacksReachTheSdkClients() {
        val webView = object : WebView(context, FinAppConfig(), false, null) {}
        val events = mutableListOf<String>()
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(webView: IWebView, url: String?) {
                events += "finished $url"
            }
        })
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(webView: IWebView, title: String?) {
                events += "title $title"
            }
        })
        val page = "data:text/html,<title>Hello</title><p>hi</p>"

        webView.loadUrl(page)

        // No X5 core is installed here, so the page is on the system WebView, which Robolectric does not
        // render: the test plays the engine's part in telling the page's progress.
        val engine = webView.getWebView() as android.webkit.WebView
        assertEquals(page, shadowOf(engine).lastLoadedUrl)
        engine.webViewClient.onPageFinished(engine, page)
        engine.webChromeClient!!.onReceivedTitle(engine, "Hello")
        assertEquals(listOf("finished $page", "title Hello"), events)
    }

    @Test
    fun withTheX5ClassesButNoX5CoreTheSystemWebViewIsUsed() {
        assertTrue(TbsChecker.isTbsAvailable())
        assertFalse(TbsChecker.canUseTbsWithX5(context, false, null))

        val webView = object : WebView(context, FinAppConfig().apply { isDisableTbs = false },
            false, FinAppInfo().apply { setDisableTbs(null) }) {}
        assertFalse(webView.isTbsWebView())
        assertTrue(webView.getWebView() is android.webkit.WebView)
    }
}

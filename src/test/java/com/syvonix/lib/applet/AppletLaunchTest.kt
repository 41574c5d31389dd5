/*
 * Launches the example applet through AppletLaunchExample and the SDK's service, then checks the
 * FinAppHomeActivity it opens. The cases are the first page, the error screen when the package
 * cannot be had, storage calls through the page's bridge, the page stack driven from code and from
 * script, a reLaunch held while the stack is locked, and resumeLaunch for another applet's id.
 * home builds the activity from the intent the service started, and launch also waits until the
 * applet is loaded.
 */
package com.syvonix.lib.applet

import android.os.Looper
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.store.FinAppletTypeInfoActivity
import com.syvonix.lib.applet.page.BasePage
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.awaitUntil

/** The host example launches its applet: the SDK's service opens the home activity on the package's first page. */
@RunWith(RobolectricTestRunner::class)
class AppletLaunchTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun home(info: FinAppInfo = AppletLaunchExample.info): FinAppHomeActivity {
        bindFinAppService()
        AppletLaunchExample.launch(app, info)
        // Idling lets the service connection run and start the home activity before its intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FinAppHomeActivity::class.java.name, intent.component?.className)
        // Robolectric does not start the activity itself, so it is built from the captured intent.
        return Robolectric.buildActivity(FinAppHomeActivity::class.java, intent).setup().get()
    }

    private fun launch() = home().awaitApplet()

    private fun BasePage.loadedUrl() = shadowOf(pageCore.pageWebView.getWebView() as android.webkit.WebView).lastLoadedUrl

    /** The system WebView does not run under Robolectric: the test tells the page's load as the engine would. */
    private fun BasePage.finishLoading() {
        val engine = pageCore.pageWebView.getWebView() as android.webkit.WebView
        engine.webViewClient.onPageFinished(engine, loadedUrl())
    }

    @Test
    fun theExampleAppletOpensOnItsFirstPage() {
        val home = launch()

        val page = home.getAppHost().getPageManager()!!.getCurrentPage()!!
        assertEquals("pages/index/index.html", page.pageCore.path)
        // The page is loaded from the package's source directory under the applet's id.
        assertTrue(page.loadedUrl()!!.endsWith("/${AppletLaunchExample.APP_ID}/source/pages/index/index.html"))
    }

    @Test
    fun anAppletWhosePackageCannotBeHadShowsWhyAndCloses() {
        // With appPath null the package cannot be had, so the activity shows the error screen and
        // finishes.
        val home = home(AppletLaunchExample.info.apply { appPath = null })
        awaitUntil { home.isFinishing }
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(FinAppletTypeInfoActivity::class.java.name, shown.component?.className)
        assertEquals(13015, (shown.getSerializableExtra("error") as Error).code)
        assertFalse(home.getAppHost().getAppletLoader().isLoaded())
        val screen = Robolectric.buildActivity(FinAppletTypeInfoActivity::class.java, shown).setup().get()
        assertEquals(app.getString(R.string.fin_applet_error_title), screen.findViewById<TextView>(R.id.tv_error_title).text.toString())
        assertTrue(screen.findViewById<TextView>(R.id.tv_error_message).text.isNotEmpty())
    }

    @Test
    fun aPageCallReachesTheSdksOwnApis() {
        val page = launch().getAppHost().getPageManager()!!.getCurrentPage()!!
        val engine = shadowOf(page.pageCore.pageWebView.getWebView() as android.webkit.WebView)
        val bridge = engine.getJavascriptInterface("FinChatJSCore")
        // The script's bridge method is called by reflection; its third argument comes back as the
        // first argument of invokeCallbackHandler, so "2" marks the getStorage answer.
        val invoke = bridge.javaClass.getMethod("invokeHandler", String::class.java, String::class.java, String::class.java)
        invoke.isAccessible = true

        invoke.invoke(bridge, "setStorage", """{"key":"city","data":"Lyon"}""", "1")
        invoke.invoke(bridge, "getStorage", """{"key":"city"}""", "2")
        // The shadow keeps only the last evaluated script, so these checks see the answer to the
        // second call.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(engine.lastEvaluatedJavascript, engine.lastEvaluatedJavascript.startsWith("javascript:FinChatJSBridge.invokeCallbackHandler(\"2\""))
        assertTrue(engine.lastEvaluatedJavascript, engine.lastEvaluatedJavascript.contains("Lyon"))
    }

    @Test
    fun pagesStackAndBackClosesThemThenTheApplet() {
        val home = launch()
        val pages = home.getAppHost().getPageManager()!!

        pages.navigateTo("pages/detail/detail.html")
        assertEquals(listOf("pages/index/index.html", "pages/detail/detail.html"), pages.pages.map { it.pageCore.path })
        home.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("pages/index/index.html"), pages.pages.map { it.pageCore.path })
        assertFalse(home.isFinishing)
        // With one page left, Back closes the applet by finishing the activity.
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun aPagesScriptMovesThroughThePageStack() {
        val pages = launch().getAppHost().getPageManager()!!
        fun call(event: String, params: String) = pages.getCurrentPage()!!.invokeHandler(event, params)?.getString("errMsg")
        fun paths() = pages.pages.map { it.pageCore.path }

        // The leading slash is dropped and .html is added, while the query stays on the path.
        assertEquals("navigateTo:ok", call("navigateTo", """{"url":"/pages/detail/detail?id=7"}"""))
        assertEquals(listOf("pages/index/index.html", "pages/detail/detail.html?id=7"), paths())
        // redirectTo replaces the top page instead of pushing a new one.
        call("redirectTo", """{"url":"pages/about/about"}""")
        assertEquals(listOf("pages/index/index.html", "pages/about/about.html"), paths())
        // With no url the call fails and the stack stays as it was, so navigateBack still has a
        // page to pop.
        assertEquals("navigateTo:fail", call("navigateTo", "{}"))
        assertEquals("navigateBack:ok", call("navigateBack", "{}"))
        assertEquals(listOf("pages/index/index.html"), paths())
        // reLaunch clears the whole stack and leaves only the given page.
        call("reLaunch", """{"url":"/pages/about/about"}""")
        assertEquals(listOf("pages/about/about.html"), paths())
    }

    @Test
    fun reLaunchWaitsWhileThePageStackIsLocked() {
        val home = launch()
        val host = home.getAppHost()
        val pages = host.getPageManager()!!
        pages.navigateTo("pages/detail/detail.html")
        // The new page keeps the stack locked until its load is reported finished.
        assertTrue(pages.isLocked())

        host.reLaunch()
        // While the stack is locked, reLaunch does nothing yet, so both pages remain.
        assertEquals(2, pages.pages.size)

        pages.getCurrentPage()!!.finishLoading()
        // Reporting the load finished lets the held reLaunch run, which leaves the first page
        // alone.
        assertEquals(listOf("pages/index/index.html"), pages.pages.map { it.pageCore.path })
    }

    @Test
    fun resumeLaunchIsForItsOwnAppletOnly() {
        val home = launch()

        // Another applet's id leaves this activity open; only its own id finishes it.
        home.getAppHost().resumeLaunch("another-applet", false)
        assertFalse(home.isFinishing)
        home.getAppHost().resumeLaunch(AppletLaunchExample.APP_ID, false)
        assertTrue(home.isFinishing)
    }
}

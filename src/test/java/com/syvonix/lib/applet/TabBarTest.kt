/*
 * Launches the example applet, whose app config names its tab pages, and calls tab bar APIs in one
 * of two ways: through the page's FinChatJSCore bridge, invoked by reflection as a script would
 * call it, or through the page's invokeHandler. The page getter reads the current page on each
 * use, so after a navigation it follows the new top of the stack. call returns the answer the
 * bridge evaluated back into the web view, cut off after the callback id.
 */
package com.syvonix.lib.applet

import android.os.Looper
import android.view.View
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.page.PageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.withText

/** The example applet's tab pages show its app config's tab bar; their scripts set its badges, red dots, style and items. */
@RunWith(RobolectricTestRunner::class)
class TabBarTest {

    private val home = Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent()).setup().get().awaitApplet()
    private val pages = home.getAppHost().getPageManager()!!
    private val page get() = pages.getCurrentPage() as PageView

    /** The page's script calls [event] through its bridge; the answer it gets back. */
    private fun call(event: String, params: String = "{}"): String {
        val webView = page.pageCore.pageWebView.getWebView() as android.webkit.WebView
        val bridge = shadowOf(webView).getJavascriptInterface("FinChatJSCore")
        // The event name is passed as the callback id too, which is what the answer is later cut
        // after; isAccessible lets the method be invoked even if the bridge class is not public.
        bridge.javaClass.getMethod("invokeHandler", String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, event, params, event)
        shadowOf(Looper.getMainLooper()).idle()
        // The evaluated script has the answer after the id and a comma, so the result is the JSON
        // followed by the script's closing parenthesis.
        return shadowOf(webView).lastEvaluatedJavascript.substringAfter("\"$event\", ")
    }

    @Test
    fun aTabPageSetsItsTabBarsBadgeAndHidesIt() {
        val tabBar = page.tabBar
        // The tab bar sits inside the current page's layout.
        assertSame(page.pageLayout, tabBar.parent)
        assertEquals(View.VISIBLE, tabBar.withText("Home")!!.visibility)

        // Index 1 gets the badge 3, which shows up as text in the bar.
        assertEquals("""{"errMsg":"setTabBarBadge:ok"})""", call("setTabBarBadge", """{"index":1,"text":"3"}"""))
        assertEquals(View.VISIBLE, tabBar.withText("3")!!.visibility)
        call("hideTabBar")
        assertEquals(View.GONE, tabBar.visibility)
        call("showTabBar", """{"animation":true}""")
        assertEquals(View.VISIBLE, tabBar.visibility)

        // the other tab page takes the same bar over, its badge kept
        pages.navigateTo("pages/detail/detail.html")
        assertSame(page.pageLayout, tabBar.parent)
        assertEquals(View.VISIBLE, tabBar.withText("3")!!.visibility)
    }

    @Test
    fun switchTabOpensATabPageInPlaceOfTheStackAndNoOtherPage() {
        pages.navigateTo("pages/about/about.html")
        // switchTab replaces the whole stack with the target tab page, opened with openType
        // switchTab.
        page.invokeHandler("switchTab", """{"url":"/pages/detail/detail"}""")
        assertEquals(listOf("pages/detail/detail.html"), pages.pages.map { it.pageCore.path })
        assertEquals("switchTab", page.pageCore.openType)
        assertSame(page.pageLayout, page.tabBar.parent)

        // The about page is not a tab page, so switchTab to it fails and the stack stays as it
        // was.
        assertEquals("switchTab:fail", page.invokeHandler("switchTab", """{"url":"/pages/about/about"}""")!!.getString("errMsg"))
        assertEquals(listOf("pages/detail/detail.html"), pages.pages.map { it.pageCore.path })
    }

    @Test
    fun callsFailOffTheTabPagesAndWithoutAGoodIndex() {
        val tabBar = page.tabBar
        // A negative index and a missing index both fail.
        assertEquals("""{"errMsg":"showTabBarRedDot:fail"})""", call("showTabBarRedDot", """{"index":-1}"""))
        assertEquals("""{"errMsg":"setTabBarBadge:fail"})""", call("setTabBarBadge", """{"text":"1"}"""))

        // setTabBarItem replaces the text Home with Start; a badge that is set and then removed
        // leaves no 9 behind.
        call("setTabBarItem", """{"index":0,"text":"Start"}""")
        assertEquals(View.VISIBLE, tabBar.withText("Start")!!.visibility)
        assertNull(tabBar.withText("Home"))
        call("setTabBarBadge", """{"index":0,"text":"9"}""")
        call("removeTabBarBadge", """{"index":0}""")
        assertNull(tabBar.withText("9"))

        // Off a tab page the bar calls answer not TabBar page.
        pages.navigateTo("pages/about/about.html")
        assertEquals("""{"errMsg":"not TabBar page"})""", call("hideTabBar"))
    }
}

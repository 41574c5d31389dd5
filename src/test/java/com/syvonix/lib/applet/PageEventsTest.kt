/*
 * Opens the example applet's home activity from exampleHomeIntent, waits for the applet, then
 * works its page manager directly. In the first test, page switches are only checked after
 * layout() runs the main looper 100 ms ahead. The second test asserts its listener calls with no
 * idling, so those calls arrive synchronously.
 */
package com.syvonix.lib.applet

import android.os.Looper
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.orientation.AppHostObserver
import com.syvonix.lib.applet.orientation.ObserverRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The applet's home follows its page stack: the page change listener gives a page its referrer, page listeners hear pages shown and hidden. */
@RunWith(RobolectricTestRunner::class)
class PageEventsTest {

    private val home = Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent()).setup().get().awaitApplet()
    private val host = home.getAppHost()
    private val pages = host.getPageManager()!!

    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun aPageOpenedGetsTheOneItWasOpenedFromAsReferrer() {
        layout()
        val index = pages.getCurrentPage()!!
        // The first page still has a referrer object, but its path is null.
        assertNull(index.referrer!!.path)

        pages.navigateTo("pages/detail/detail.html")
        layout()
        val referrer = pages.getCurrentPage()!!.referrer!!
        assertEquals("pages/index/index.html", referrer.path)
        // The referrer's pageId is the opener's web view id, as a string.
        assertEquals(index.pageCore.pageWebView.getViewId().toString(), referrer.pageInfo!!.pageId)
        // The opener keeps the name of the call that left it.
        assertEquals("navigateTo", index.pageCore.closeType)
    }

    @Test
    fun pageListenersHearPagesHiddenAndShown() {
        // on a phone the home's orientation observer is one of them
        assertTrue(ObserverRegistry.obtain(host) is AppHostObserver)
        val heard = mutableListOf<String>()
        // Each notice is recorded as "name path", so the assertion below checks both the order and
        // which page each notice concerns.
        host.addPageListener(Host.PageListener { name, page -> heard += "$name ${page.pagePath}" })

        pages.navigateTo("pages/detail/detail.html")
        home.onBackPressedDispatcher.onBackPressed()
        // Navigating to detail hides index. Going back then hides detail before index is shown
        // again.
        assertEquals(listOf("hide pages/index/index.html", "hide pages/detail/detail.html", "show pages/index/index.html"), heard)
    }
}

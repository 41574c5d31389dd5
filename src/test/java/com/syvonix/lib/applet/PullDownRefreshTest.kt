/*
 * Drives a FinRefreshLayout with touch events on a Robolectric activity, then checks the default
 * header's tip, the content's translation and how often the refresh listener ran; one test also
 * launches the example applet and calls its page handlers by name. JUnit makes a new instance for
 * each test, so the layout, header, content view and counter start fresh every time. The init
 * block wires them in order (content added, header set, listener set, layout shown) and then idles
 * the looper so the header is laid out. Every pull is a down at y 0 followed by moves, and letGo
 * idles after the up so the release settles before asserting.
 */
package com.syvonix.lib.applet

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.page.PageView
import com.syvonix.lib.applet.page.view.refreshlayout.DefaultRefreshHeader
import com.syvonix.lib.applet.page.view.refreshlayout.FinRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.withText
import java.util.concurrent.TimeUnit

/**
 * A page's content pulled down in FinRefreshLayout: the default header tells each step, and a refresh runs once let go past it;
 * a page's script starts and stops its own refresh, scrolls the page and sets its navigation bar.
 */
@RunWith(RobolectricTestRunner::class)
class PullDownRefreshTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = FinRefreshLayout(activity)
    private val header = DefaultRefreshHeader(activity)
    private val content = View(activity)
    /**
     * Counts calls of the refresh listener, so a release can be checked for having started a
     * refresh (1) or not (0).
     */
    private var refreshes = 0

    private fun tip() = header.getTextView().text.toString()

    private fun touch(action: Int, y: Float) {
        // Every event has x fixed at 10 and times of 0; sending it through dispatchTouchEvent lets
        // the layout's own intercept logic see the gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
    }

    /**
     * The down is always at 0, so the distance pulled is y itself; the first test expects a pull
     * of half the header height to move the content by exactly that much.
     */
    private fun pullTo(y: Float) {
        touch(MotionEvent.ACTION_DOWN, 0f)
        touch(MotionEvent.ACTION_MOVE, y)
    }

    /**
     * The idle lets posted and animated work from the release run before the state is read.
     */
    private fun letGo() {
        touch(MotionEvent.ACTION_UP, 0f)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    init {
        layout.addView(content)
        layout.setRefreshHeader(header)
        layout.setOnRefreshListener { refreshes++ }
        activity.setContentView(layout)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    @Test
    fun theHeaderTellsEachStepOfAPullAndTheRefresh() {
        val height = header.getHeaderHeight()
        assertTrue(height > 0)
        // The header starts hidden, moved up by its full height.
        assertEquals(-height.toFloat(), header.translationY)

        // Half the height is short of the threshold and gives the pulling tip; a move to 10 pixels
        // past the height crosses it and switches the tip to the will-refresh one.
        pullTo(height / 2f)
        assertEquals(activity.getString(R.string.fin_applet_pull_down_pulling_tip), tip())
        assertEquals((height / 2).toFloat(), content.translationY)
        touch(MotionEvent.ACTION_MOVE, height + 10f)
        assertEquals(activity.getString(R.string.fin_applet_pull_down_will_refresh_tip), tip())

        // Let go past the threshold, exactly one refresh runs and the content rests at the
        // header's height, so the header shows in full above it.
        letGo()
        assertEquals(activity.getString(R.string.fin_applet_loading), tip())
        assertEquals(1, refreshes)
        assertTrue(layout.isRefreshing)
        assertEquals(height.toFloat(), content.translationY)

        // finishRefresh needs its own idle before the state resets; afterwards the tip is back to
        // the pulling text, ready for the next pull.
        layout.finishRefresh()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertFalse(layout.isRefreshing)
        assertEquals(activity.getString(R.string.fin_applet_pull_down_pulling_tip), tip())
        assertEquals(0f, content.translationY)
    }

    @Test
    fun aPageRefreshesScrollsAndSetsItsNavigationBarFromItsScript() {
        // Launches the example applet's home and waits for it; the current page is cast to
        // PageView to reach its refresh layout and navigation bar.
        val host = Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent()).setup().get().awaitApplet().getAppHost()
        val page = host.getPageManager()!!.getCurrentPage() as PageView
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        // Starting a refresh from the page answers ok and also reaches the service web view, whose
        // last evaluated script must begin with the onPullDownRefresh subscription.
        assertEquals("startPullDownRefresh:ok", page.invokeHandler("startPullDownRefresh")!!.getString("errMsg"))
        assertTrue(page.refreshLayout.isRefreshing)
        assertTrue(shadowOf(host.getJsEngineView().getChildAt(0) as WebView).lastEvaluatedJavascript
            .startsWith("FinChatJSBridge.subscribeHandler(\"onPullDownRefresh\""))
        page.invokeHandler("stopPullDownRefresh")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertFalse(page.refreshLayout.isRefreshing)

        // The three bar calls run in order and are checked together: the title is found by its
        // text, its color is white, and the bar's background is a ColorDrawable of the given
        // green.
        page.invokeHandler("setNavigationBarTitle", """{"title":"Cart"}""")
        page.invokeHandler("setNavigationBarColor", """{"frontColor":"#ffffff","backgroundColor":"#3cc51f"}""")
        page.invokeHandler("showNavigationBarLoading")
        val title = page.navigationBar.withText("Cart")!!
        // single throws unless exactly one child of the bar is a ProgressBar, so this also checks
        // that showNavigationBarLoading added only one.
        assertEquals(listOf(Color.WHITE, Color.rgb(0x3c, 0xc5, 0x1f)), listOf(title.currentTextColor, (page.navigationBar.background as ColorDrawable).color))
        assertEquals(View.VISIBLE, (0 until page.navigationBar.childCount).map(page.navigationBar::getChildAt).single { it is ProgressBar }.visibility)

        // pageScrollTo tells the page's script to scroll to the point (in pixels) and answers; an empty call fails.
        page.pageCore.publishEvent(page.pageCore.pageWebView, "pageScrollTo", """{"scrollTop":300,"duration":200}""", null)
        // The forwarded parameters gain an empty selector, and the callback argument is undefined.
        assertEquals("""javascript:FinChatJSBridge.subscribeHandler("onPageScrollTo", {"scrollTop":300,"duration":200,"selector":""}, undefined)""",
            shadowOf(page.pageCore.pageWebView.getWebView() as WebView).lastEvaluatedJavascript)
        assertEquals("pageScrollTo:ok", page.invokeHandler("pageScrollTo", """{"scrollTop":300,"duration":200}""")!!.getString("errMsg"))
        assertEquals("pageScrollTo:fail", page.invokeHandler("pageScrollTo", "{}")!!.getString("errMsg"))
    }

    @Test
    fun aShortPullGoesBackAndContentScrolledDownIsNotPulled() {
        val height = header.getHeaderHeight()
        // Ten pixels short of the header height, so the release takes the content back to 0 with
        // no refresh.
        pullTo(height - 10f)
        letGo()
        assertEquals(0, refreshes)
        assertEquals(0f, content.translationY)

        // Content that can scroll up keeps the pull: a WebView scrolled down, say.
        val scrolled = object : View(activity) {
            // Reports that it can still scroll up (negative direction only) and claims every
            // touch, like a scrolled-down web view.
            override fun canScrollVertically(direction: Int) = direction < 0
            override fun onTouchEvent(event: MotionEvent) = true
        }
        layout.removeView(content)
        layout.addView(scrolled)
        // The idle lets the swapped-in child be laid out before the next pull.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // Twice the header height is well past the threshold, yet nothing refreshes or moves
        // because the child can still scroll up.
        pullTo(height * 2f)
        letGo()
        assertEquals(0, refreshes)
        assertEquals(0f, scrolled.translationY)
    }
}

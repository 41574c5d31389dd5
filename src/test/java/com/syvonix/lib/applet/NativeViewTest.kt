/*
 * Builds a NativeViewManager over a test page core and a bare FrameLayout, then drives it with
 * JSON requests, each paired with a key. The page core records the answer to each request under
 * that key in page.answers, and every event it receives in page.events. Tests follow a page's
 * order: insert view v1, run tasks on it, update or remove it. Event checks read only the
 * custom_event_onNativeViewTask entries.
 */
package com.syvonix.lib.applet

import android.widget.FrameLayout
import com.syvonix.lib.applet.nativeview.NativeViewManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A page inserts a native view of a type the host app supplies, runs tasks on it, hears its events and removes it. */
@RunWith(RobolectricTestRunner::class)
class NativeViewTest {

    private val host = TestHost()
    private val page = TestPageCore(host)
    private val layout = FrameLayout(host.activity)
    private val views = NativeViewManager(host.activity, page, layout)

    /**
     * This runs after the manager is built. The last test's reset to null still takes effect, so
     * the type-to-class mapping is read when a view is inserted, not at construction.
     */
    init {
        host.finAppConfig.nativeViewClassNames = mapOf(
            "live-player" to hostviews.LivePlayer::class.java.name,
            "live-pusher" to hostviews.LivePusher::class.java.name,
            "camera" to hostviews.Camera::class.java.name
        )
    }

    /**
     * Every inserted view is v1 with width 100, height 50 and top 10. The default params give a
     * stream src, and the answer goes under "show".
     */
    private fun show(type: String, params: String = """{"src":"rtmp://live.test/stream"}""") = views.c(
        """{"nativeViewId":"v1","type":"$type","style":{"width":100,"height":50,"top":10},"params":$params}""", "show"
    )

    private fun task(name: String, callbackId: String) = views.b("""{"nativeViewId":"v1","eventName":"$name"}""", callbackId)

    /**
     * Keeps only the payloads of native-view task events, in arrival order.
     */
    private fun nativeViewEvents() = page.events.filter { it.first == "custom_event_onNativeViewTask" }.map { it.second }

    @Test
    fun aLivePlayerIsInsertedPlayedAndRemoved() {
        show("live-player")
        assertEquals("showNativeView:ok", page.answers["show"]!!.getString("errMsg"))
        val container = layout.findViewWithTag<FrameLayout>("v1")
        val density = host.activity.resources.displayMetrics.density
        // Width is in dp, scaled by density and rounded half up. At density 1.0, 100 × 1 + 0.5 =
        // 100.5 gives 100 px; at 2.0 it gives 200 px.
        assertEquals((100 * density + 0.5f).toInt(), container.layoutParams.width)
        // The style's top becomes the container's top margin.
        assertEquals((10 * density + 0.5f).toInt(), (container.layoutParams as FrameLayout.LayoutParams).topMargin)

        task("livePlayerPlay", "play")
        assertEquals("invokeNativeViewTask:ok", page.answers["play"]!!.getString("errMsg"))
        // Playing emits a state-change event carrying the view id and a detail code.
        val playBegin = nativeViewEvents().last()
        assertEquals("live_player_statechange", playBegin.getString("eventName"))
        assertEquals("v1", playBegin.getString("nativeViewId"))
        assertEquals(2004, playBegin.getJSONObject("detail").getInt("code"))

        views.a("""{"nativeViewId":"v1"}""", "hide")
        assertEquals("hideNativeView:ok", page.answers["hide"]!!.getString("errMsg"))
        // Removal takes the container out of the layout and emits one more state-change code.
        assertEquals(0, layout.childCount)
        assertEquals(2006, nativeViewEvents().last().getJSONObject("detail").getInt("code"))
    }

    @Test
    fun aCameraTellsItIsReadyAndTakesAPhoto() {
        show("camera", """{"devicePosition":"front"}""")
        // Inserting a camera emits exactly one event, before any task is run.
        val ready = nativeViewEvents().single()
        assertEquals("camera_initdone", ready.getString("eventName"))
        // The zero delta makes this an exact match on 10.0.
        assertEquals(10.0, ready.getJSONObject("detail").getDouble("maxZoom"), 0.0)

        task("takeCameraPhoto", "photo")
        val photo = page.answers["photo"]!!
        assertEquals("invokeNativeViewTask:ok", photo.getString("errMsg"))
        // The photo is written to a file whose path comes back in the answer, and the file is
        // non-empty.
        assertTrue(java.io.File(photo.getString("tempImagePath")).length() > 0)
    }

    @Test
    fun aLivePusherWithNoUrlTellsAnErrorAndFailsToStart() {
        // Empty params leave the pusher with no url.
        show("live-pusher", "{}")
        task("livePusherStart", "start")
        assertEquals("invokeNativeViewTask:fail", page.answers["start"]!!.getString("errMsg"))
        assertEquals("live_pusher_error", nativeViewEvents().last().getString("eventName"))

        // After params with a url are given to v1, the retry under the same "start" key overwrites
        // the earlier fail answer.
        views.d("""{"nativeViewId":"v1","params":{"url":"rtmp://live.test/push"}}""", "update")
        task("livePusherStart", "start")
        assertEquals("invokeNativeViewTask:ok", page.answers["start"]!!.getString("errMsg"))
        assertEquals(1002, nativeViewEvents().last().getJSONObject("detail").getInt("code"))
    }

    @Test
    fun aTypeTheHostSuppliesNoClassForShowsAnEmptyViewThatAnswersNoTask() {
        host.finAppConfig.nativeViewClassNames = null
        show("live-player")
        assertEquals("showNativeView:ok", page.answers["show"]!!.getString("errMsg"))
        // Even with no class configured, the container still holds one child view.
        assertEquals(1, layout.findViewWithTag<FrameLayout>("v1").childCount)

        task("livePlayerPlay", "play")
        // The task gets no answer at all, not a fail answer, and emits no event.
        assertNull(page.answers["play"])
        assertTrue(nativeViewEvents().isEmpty())
    }
}

/*
 * Inserts live-pusher widgets on a page core whose host maps the type to hostviews.LivePusher,
 * then drives them with invokeLivePusherTask events and page lifecycle calls. The page's recorded
 * events carry the results: showLivePusher answers and refusals under custom_event_embedded_<id>,
 * and state codes under custom_event_onLivePusherTask. Picture-in-picture state is read both from
 * PlayerWindowManager and from what the host sent.
 */
package com.syvonix.lib.applet

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A live pusher the page's web view lays in its own layer: it pushes, pauses with its page, and goes on in picture-in-picture. */
@RunWith(RobolectricTestRunner::class)
class LivePusherComponentTest {

    private val page = TestPageCore()
    private val host = page.host
    private val widget = TestWidget

    init {
        host.finAppConfig.nativeViewClassNames = mapOf("live-pusher" to hostviews.LivePusher::class.java.name)
        // The page is placed in the host activity's content view before any insert.
        host.activity.setContentView(page)
        // Clearing picture-in-picture state at construction means each test starts with none.
        PlayerWindowManager.closeAllPipMode(host)
    }

    private fun insert(id: String, params: String = """{"url":"rtmp://live.test/push"}"""): IEmbeddedWidgetClient? {
        // Each insert uses a new EmbeddedManager on the same page, so pushers already on the page
        // still count.
        val client = EmbeddedManager(page).createWidgetClient("live-pusher", mapOf("data" to """{"nativeViewId":"$id","style":{"width":160,"height":90},"params":$params}"""), widget)
        idle()
        return client
    }

    /**
     * Idling for two seconds also runs work posted with delays after an insert or task.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * The last argument is the key under which the task's answer is stored in page.answers.
     */
    private fun task(id: String, name: String) =
        page.publishEvent(page.pageWebView, "invokeLivePusherTask", """{"nativeViewId":"$id","eventName":"$name"}""", name)

    /**
     * Keeps only statechange codes, in the order they were sent.
     */
    private fun states() = page.events.filter { it.first == "custom_event_onLivePusherTask" }.map { it.second }
        .filter { it.getString("eventName") == "live_pusher_statechange" }.map { it.getJSONObject("detail").getInt("code") }

    @Test
    fun anInsertedPusherPushesAndTellsThePageItsStates() {
        val client = insert("p1")!!
        assertEquals("showLivePusher:ok", page.events.last { it.first == "custom_event_embedded_p1" }.second.getString("errMsg"))

        task("p1", "livePusherStart")
        assertEquals("invokeLivePusherTask:ok", page.answers["livePusherStart"]!!.getString("errMsg"))
        // Starting a push reports 1001 and then 1002.
        assertEquals(listOf(1001, 1002), states())

        // The pusher's view is a LivePlayer.PlayerView and receives the surface the same way a
        // player does.
        val view = page.livePusherContainer.livePusherViews["p1"] as hostviews.LivePlayer.PlayerView
        val surface = Surface(SurfaceTexture(0))
        client.onSurfaceCreated(surface)
        idle()
        assertSame(surface, view.target)
    }

    @Test
    fun aHiddenPageStopsItsPushAndPushesAgainWhenShownAndASecondPusherIsRefused() {
        insert("p2")
        task("p2", "livePusherStart")
        page.onPageHide()
        page.onPageShow()
        // Hiding and then showing the page repeats the 1001, 1002 pair as the push starts again.
        assertEquals(listOf(1001, 1002, 1001, 1002), states())

        // A second pusher on the page is refused with errno 1107001, and the container keeps its
        // one view.
        insert("p3")
        val refused = page.events.last { it.first == "custom_event_embedded_p3" }.second
        assertEquals(1107001, refused.getInt("errno"))
        assertEquals(1, page.livePusherContainer.livePusherViews.size)
    }

    @Test
    fun anotherPageOverItsPageShowsItInPictureInPictureUntilTheUserComesBack() {
        // Picture-in-picture applies only when pictureInPictureMode lists push.
        insert("p4", """{"url":"rtmp://live.test/push","pictureInPictureMode":["push"]}""")
        // A page opened over this one with navigateTo puts the pusher into picture-in-picture and
        // sends "enter".
        page.notifyPageClose("navigateTo")
        idle()
        assertTrue(PlayerWindowManager.isLivePusherInPipMode(host))
        assertEquals("enter", host.sent.last { it.first == "liveComponentPictureInPictureStatus" }.second.getString("type"))

        // Coming back with navigateBack leaves picture-in-picture and sends "leave" with the
        // pusher's id.
        page.notifyPageOpen("navigateBack")
        idle()
        assertFalse(PlayerWindowManager.isLivePusherInPipMode(host))
        assertEquals(JSONObject().put("type", "leave").put("nativeViewId", "p4").toString(),
            host.sent.last { it.first == "liveComponentPictureInPictureStatus" }.second.toString())
    }
}

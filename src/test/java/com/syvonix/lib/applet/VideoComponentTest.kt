/*
 * Tests video components the page web view embeds, made by EmbeddedManager.createWidgetClient: the
 * video-player tag gives a player client and the video-controller tag with the same
 * video-player-id gives its controls client. setUp binds the player service and makes
 * ShadowMediaPlayer report every media as 30000 ms long. The player's context is looked up in
 * PlayerServiceManager by app id, page core id and video id, touches reach the controls through
 * onTouchEvent, and the page's video events are read from the page core's events.
 */
package com.syvonix.lib.applet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import com.syvonix.lib.applet.media.video.server.PlayerServiceManager
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.syvonix.lib.applet.page.widget.embed.EmbeddedClient2
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** A page's video the page's web view lays in its own layer: the player service plays it on the video's surface, its controls client works its controls. */
@RunWith(RobolectricTestRunner::class)
class VideoComponentTest {

    /** An applet of its own: the player service keeps each applet's players (and notification) across tests. */
    private val page = TestPageCore(TestHost("videos"))
    /**
     * One manager for the page; both clients of a test come from it.
     */
    private val embedded = EmbeddedManager(page)
    private val widget = TestWidget

    @Before
    fun setUp() {
        // Every MediaPlayer made from here on reports a 30000 ms duration and a 100 ms preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30000, 100) }
        // The service is kept for the process, so each test binds the same one again.
        bindPlayerService()
    }

    /**
     * Moves the paused main clock by ms and runs what falls due; with 0 only what is due now runs.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds the attributes the web view would pass: video-player-id only when id is not null,
     * data only when given.
     */
    private fun insert(tag: String, id: String?, data: String? = null) = embedded.createWidgetClient(
        tag, listOfNotNull(id?.let { "video-player-id" to it }, data?.let { "data" to it }).toMap(), widget)

    /**
     * A tap is a down then an up at one point; the list holds whether the client consumed each
     * event.
     */
    private fun tap(client: IEmbeddedWidgetClient, x: Float, y: Float) =
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).map { client.onTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }

    @Test
    fun anInsertedVideoPlaysOnItsSurfaceAndItsControlsPauseAndHideIt() {
        // autoplay is true, so once the surface exists and 500 ms pass, well over the 100 ms
        // preparation, the events include onVideoPlay.
        val player = insert("video-player", "v1", """{"src":"https://example.test/cooking.mp4","title":"Cooking","autoplay":true}""")!!
        val controls = insert("video-controller", "v1") as EmbeddedClient2
        player.onSurfaceCreated(Surface(SurfaceTexture(0)))
        idle(500)
        val video = PlayerServiceManager.getPlayerContext(page.host.appId, page.pageCoreId, "v1")!!
        assertTrue(video.hasSurface())
        assertEquals(4, video.state)
        assertEquals("v1", controls.getViewId())

        // The controls' layer is 200x100 with their play/pause button in the middle.
        controls.onDraw(Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), null)
        // Both events at the centre (100,50) are consumed; the button pauses the video, state goes
        // from 4 to 5 and onVideoPause is told.
        assertEquals(listOf(true, true), tap(controls, 100f, 50f))
        idle()
        assertEquals(5, video.state)
        // A tap away from the button, at (10,10), toggles the controls off.
        tap(controls, 10f, 10f)
        assertFalse(video.controlsShowing)
        // Time updates are filtered out so that only the ordered state events are compared.
        val events = page.events.filter { it.first == "custom_event_onVideoEvent" }.map { it.second }
            .filter { it.getString("eventName") != "onVideoTimeUpdate" }
        assertEquals(listOf("onVideoWaiting", "onVideoPreloadedMetaData", "onVideoLoadedMetaData", "onVideoPlay", "onVideoPause", "onVideoControlsToggle"),
            events.map { it.getString("eventName") })
        assertEquals(setOf("v1"), events.map { it.getString("videoPlayerId") }.toSet())

        // Destroying the player client removes its context from PlayerServiceManager.
        player.onDestroy()
        assertNull(PlayerServiceManager.getPlayerContext(page.host.appId, page.pageCoreId, "v1"))
    }

    @Test
    fun aVideoWithoutAnIdHasNoClientAndControlsWithoutAPlayerDrawAndTakeNothing() {
        // No video-player-id gives no player client; a blank id gives no controls either.
        assertNull(insert("video-player", null, """{"src":"https://example.test/a.mp4"}"""))
        assertNull(insert("video-controller", " "))

        // Controls for v2, which has no player: they still draw, consume neither event of a tap
        // and report no view id.
        val controls = insert("video-controller", "v2") as EmbeddedClient2
        controls.onDraw(Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)), null)
        assertEquals(listOf(false, false), tap(controls, 5f, 5f))
        assertNull(controls.getViewId())
    }
}

/*
 * Tests a VideoPlayer named video1 whose five listeners are reporters that turn its callbacks into
 * custom_event_onVideoEvent events on a TestPageCore. ShadowMediaPlayer plays the media: the init
 * block keeps the shadow of each MediaPlayer created, so tests can fire info callbacks on it, and
 * media sets the info each new player gets. Time moves only when the paused main looper is
 * advanced.
 */
package com.syvonix.lib.applet

import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import com.syvonix.lib.applet.media.video.events.ErrorEventReporter
import com.syvonix.lib.applet.media.video.events.InfoEventReporter
import com.syvonix.lib.applet.media.video.events.PlayerStateReporter
import com.syvonix.lib.applet.media.video.events.SeekedEventReporter
import com.syvonix.lib.applet.media.video.events.TimeUpdateReporter
import com.syvonix.lib.applet.media.video.player.VideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** A page's video player (MediaPlayer as the device): its state changes, buffering, seeks and errors become the page's video events. */
@RunWith(RobolectricTestRunner::class)
class VideoEventsTest {

    private val page = TestPageCore()
    private lateinit var device: ShadowMediaPlayer

    /**
     * This init runs before player below is built, as initializers run in their written order, so
     * any MediaPlayer made after it is captured in device.
     */
    init {
        ShadowMediaPlayer.setCreateListener { _, shadow -> device = shadow }
    }
    private val player = VideoPlayer("video1").apply {
        stateListener = PlayerStateReporter(page)
        infoListener = InfoEventReporter(page)
        errorListener = ErrorEventReporter(page)
        seekListener = SeekedEventReporter(page)
        timeUpdateListener = TimeUpdateReporter(page)
    }

    /**
     * Each player made after this reports 3000 ms and a 100 ms preparation, then configure can add
     * scheduled errors.
     */
    private fun media(configure: ShadowMediaPlayer.MediaInfo.() -> Unit) =
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 100).apply(configure) }

    /**
     * With autoplay the media is prepared and started while the clock moves forMs.
     */
    private fun play(forMs: Long) {
        player.setDataSource(page.context, Uri.parse("https://example.test/v.mp4"), autoplay = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(forMs))
    }

    /**
     * Also asserts that every event the page got is a video event for video1.
     */
    private fun videoEvents() = page.events.map { (name, json) ->
        assertEquals("custom_event_onVideoEvent", name)
        assertEquals("video1", json.getString("videoPlayerId"))
        json
    }

    private fun names() = videoEvents().map { it.getString("eventName") }.filter { it != "onVideoTimeUpdate" }

    @Test
    fun aPlayedVideoTellsThePageItsStatesBufferingAndSeeks() {
        media {}
        // 1500 ms into the 3000 ms media, buffering start adds onVideoWaiting, then pause, a seek
        // to 2000 ms and start; the next 1500 ms pass the 3000 ms end, so onVideoEnded comes last.
        play(1500)
        device.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        player.pause()
        player.seekTo(2000)
        shadowOf(Looper.getMainLooper()).idle()
        player.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

        assertEquals(
            listOf("onVideoWaiting", "onVideoPreloadedMetaData", "onVideoLoadedMetaData", "onVideoPlay", "onVideoWaiting",
                "onVideoPause", "onVideoSeeked", "onVideoPlay", "onVideoEnded"),
            names()
        )
        val loaded = videoEvents().first { it.getString("eventName") == "onVideoLoadedMetaData" }
        // Times are told in seconds: the 3000 ms duration is 3.0 and the 2000 ms seek position is
        // 2.
        assertEquals(3.0, loaded.getDouble("duration"), 0.001)
        assertEquals(2, videoEvents().first { it.getString("eventName") == "onVideoSeeked" }.getInt("position"))
        val time = videoEvents().first { it.getString("eventName") == "onVideoTimeUpdate" }
        assertTrue(time.getDouble("currentTime") > 0 && time.getDouble("duration") == 3.0)
    }

    @Test
    fun aNetworkErrorIsToldWithItsMessageAndAnUnknownOneWithout() {
        media {
            // At 500 ms, an error with MEDIA_ERROR_UNKNOWN as what and MEDIA_ERROR_IO as extra;
            // the IO extra is told as MEDIA_ERR_NETWORK.
            scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        }
        play(800)
        val error = videoEvents().single { it.getString("eventName") == "onVideoError" }
        assertEquals("MEDIA_ERR_NETWORK", error.getString("errMsg"))

        // Cleared so that single() below sees only the second play's error.
        page.events.clear()
        // An error with extra 0 is told without any errMsg.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 100).apply { scheduleErrorAtOffset(500, 1, 0) } }
        play(800)
        assertTrue(!videoEvents().single { it.getString("eventName") == "onVideoError" }.has("errMsg"))
    }
}

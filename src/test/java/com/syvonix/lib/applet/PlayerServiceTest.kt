/*
 * Creates PlayerService through Robolectric and uses its binder as an IPlayerManager. Players are
 * reached in two ways: through PlayerServiceManager.createPlayerContext after bindPlayerService,
 * or by calling getPlayer on the binder directly. The notification is checked by applying the
 * service's last foreground notification's content view into a FrameLayout and reading or clicking
 * its views. After each action the main looper is advanced so that delivery, preparation and state
 * changes run.
 */
package com.syvonix.lib.applet

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvonix.lib.applet.media.video.IPlayerManager
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext
import com.syvonix.lib.applet.media.video.events.ControlsToggleReporter
import com.syvonix.lib.applet.media.video.server.PlayerService
import com.syvonix.lib.applet.media.video.server.PlayerServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** A page's video plays in the player service (Robolectric's MediaPlayer as the device), under its notification's controls. */
@RunWith(RobolectricTestRunner::class)
class PlayerServiceTest {

    private val page = TestPageCore()
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(PlayerService::class.java).create().get()
    private val manager = service.onBind(null) as IPlayerManager

    @Before
    fun setUp() {
        // Every data source reports 30000 ms of duration and prepares after 100 ms, so idle(500)
        // covers preparation.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30000, 100) }
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The player notification as the user sees it. */
    private fun notificationView(of: PlayerService = service): View = shadowOf(of).lastForegroundNotification.contentView.apply(app, FrameLayout(app))

    @Test
    fun aPagesVideoPlaysInTheServiceAndItsNotificationPausesAndPlaysIt() {
        val bound = bindPlayerService()
        var player: VideoPlayerContext? = null
        // The context is delivered through the callback once the looper runs.
        PlayerServiceManager.createPlayerContext(page.host, page.pageCoreId, "video1") { player = it }
        idle()
        player!!.setDataSource("https://example.test/cooking.mp4", "Cooking", autoplay = true)
        idle(500)
        // Autoplay brings the player to state 4.
        assertEquals(4, player!!.state)
        // The notification read here is the bound service's, not the one built for the field.
        assertEquals("Cooking", notificationView(bound).findViewById<TextView>(R.id.fin_applet_video_title).text.toString())

        notificationView(bound).findViewById<View>(R.id.fin_applet_video_action_btn).performClick()
        idle()
        // The action button switches the player between states 4 and 5.
        assertEquals(5, player!!.state)
        notificationView(bound).findViewById<View>(R.id.fin_applet_video_action_btn).performClick()
        idle()
        assertEquals(4, player!!.state)
    }

    @Test
    fun aTapOnTheVideoTogglesItsControlsAndThePageIsTold() {
        // Wraps the binder's player directly, with no bound service.
        val player = VideoPlayerContext(page.host, manager.getPlayer(page.host.appId, page.pageCoreId, "video2"))
        player.controlsToggleListener = ControlsToggleReporter(page)
        player.toggleControls()
        player.toggleControls()

        assertEquals(listOf("onVideoControlsToggle", "onVideoControlsToggle"), page.events.map { it.second.getString("eventName") })
        // The first toggle reports false and the second true, so the controls start out shown.
        assertEquals(listOf(false, true), page.events.map { it.second.getBoolean("show") })
        // Each event carries the player's id.
        assertEquals("video2", page.events.first().second.getString("videoPlayerId"))
    }

    @Test
    fun releasingTheShownPlayerTakesDownTheNotificationAndTheAppsPlayers() {
        val player = manager.getPlayer(page.host.appId, page.pageCoreId, "video3")
        val other = manager.getPlayer(page.host.appId, page.pageCoreId, "video4")
        player.setDataSource("https://example.test/a.mp4", null, autoplay = true)
        idle(500)
        // Releasing a player other than the shown one leaves the notification up.
        other.release()
        // The shown player was given a null title, so the notification shows "No title".
        assertEquals("No title", notificationView().findViewById<TextView>(R.id.fin_applet_video_title).text.toString())

        player.release()
        // Releasing the shown player takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
        // Asking for the same id afterwards returns a new player object.
        assertNotSame(player, manager.getPlayer(page.host.appId, page.pageCoreId, "video3"))
    }
}

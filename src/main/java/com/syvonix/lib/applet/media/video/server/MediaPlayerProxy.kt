/*
 * Adapts the media player wrapper to the service's VideoPlayer interface for one page and player
 * id. Each state change first passes through the proxy's own listener, which drives the applet's
 * notification through the manager. It is then handed to the page's reporter once reportEventsTo
 * has set one. The other page listeners are set straight on the wrapper. release hides the
 * notification, frees the player and removes it from the manager.
 */
package com.syvonix.lib.applet.media.video.server

import android.net.Uri
import android.view.Surface
import com.syvonix.lib.applet.media.video.PlayerSetupParams
import com.syvonix.lib.applet.media.video.VideoPlayer
import com.syvonix.lib.applet.media.video.events.ErrorEventReporter
import com.syvonix.lib.applet.media.video.events.InfoEventReporter
import com.syvonix.lib.applet.media.video.events.PlayerStateReporter
import com.syvonix.lib.applet.media.video.events.SeekedEventReporter
import com.syvonix.lib.applet.media.video.events.TimeUpdateReporter
import com.syvonix.lib.applet.media.video.events.VideoProgressReporter
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.media.video.player.VideoPlayer as MediaVideoPlayer

/**
 * A player of the service over Android's MediaPlayer: while it plays, its applet's notification shows
 * it with a pause button, paused or ended with a play button; released, the notification goes.
 */
class MediaPlayerProxy(
    override val pageId: Int,
    override val playerId: String,
    private val manager: AppPlayerManager
) : VideoPlayer {

    private val player = MediaVideoPlayer(playerId)
    /**
     * Kept so that restart can load the same source again; it stays null until setDataSource.
     */
    private var src: String? = null
    private var title: String? = null
    var setupParams: PlayerSetupParams? = null
        private set
    /** The page's reporter of the states, told after the notification. */
    private var stateReporter: MediaVideoPlayer.StateListener? = null

    override val state: Int
        get() = player.state
    override val videoWidth: Int
        get() = player.videoWidth
    override val videoHeight: Int
        get() = player.videoHeight

    init {
        player.stateListener = MediaVideoPlayer.StateListener { videoPlayer, state ->
            if (state == MediaVideoPlayer.STATE_PLAYING && !manager.isPlayerShowing(this)) {
                manager.showNotify(this, title, null)
            } else {
                manager.updateNotify(this)
            }
            // The page hears each state after the notification has changed; before reportEventsTo
            // it hears none.
            stateReporter?.onStateChanged(videoPlayer, state)
        }
    }

    override fun setup(params: PlayerSetupParams) {
        setupParams = params
    }

    override fun setDataSource(src: String, title: String?, autoplay: Boolean) {
        this.src = src
        this.title = title
        player.setDataSource(manager.context, Uri.parse(src), autoplay)
    }

    override fun start() = player.start()

    override fun reportEventsTo(pageCore: PageCore) {
        stateReporter = PlayerStateReporter(pageCore)
        player.infoListener = InfoEventReporter(pageCore)
        player.errorListener = ErrorEventReporter(pageCore)
        player.seekListener = SeekedEventReporter(pageCore)
        player.timeUpdateListener = TimeUpdateReporter(pageCore)
        player.progressListener = VideoProgressReporter(pageCore)
    }

    override fun pause() = player.pause()

    override fun setSurface(surface: Surface?) = player.setSurface(surface)

    override fun restart() {
        // Before any setDataSource, restart does nothing. Otherwise the source is reset and
        // reloaded with autoplay, so playback begins from the start once prepared.
        val src = src ?: return
        player.setDataSource(manager.context, Uri.parse(src), autoplay = true)
    }

    override fun release() {
        // The notification goes before the player is freed and before the manager drops this
        // proxy.
        manager.hideNotify(this)
        player.release()
        manager.removeIPlayer(this)
    }
}

package com.syvonix.lib.applet.media.video.context

import android.view.Surface
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.VideoCallbacks
import com.syvonix.lib.applet.media.video.VideoPlayer
import com.syvonix.lib.applet.media.video.VideoPlayer2
import com.syvonix.lib.applet.media.video.events.ControlsToggleReporter
import com.syvonix.lib.applet.page.PageCore

/**
 * A page's video player on the applet's side: the service's [player] under the page's ids. [isReusable]
 * with a matching [tag] lets another page take it over.
 */
class VideoPlayerContext(val host: Host, private val player: VideoPlayer) {

    var pageId: Int = player.pageId
    var playerId: String = player.playerId
    var tag: String? = null
    var isReusable = false

    var controlsToggleListener: VideoCallbacks.ControlsToggleListener? = null

    /** Whether the player's controls show: they start shown, a tap on the video toggles them. */
    var controlsShowing = true
        private set

    val state: Int
        get() = player.state

    val videoWidth: Int
        get() = player.videoWidth
    val videoHeight: Int
        get() = player.videoHeight

    /** Its picture-in-picture modes as flags: 0x1 when another page opens over its page, 0x2 when its page closes. */
    var pipFlags = 0

    /** The view it draws the video on (its page's, or the player window's in picture-in-picture or full screen). */
    private var videoView: VideoPlayer2? = null
    private var surface: Surface? = null
    private var popped = false
    private var inPip = false
    private var fullscreen = false

    /** Its id in the page's picture-in-picture events. */
    fun contextId(): String = "${pageId}_$playerId"

    fun getVideoView(): VideoPlayer2? = videoView

    /** Draws the video on [view] from now on, once its surface is there. */
    fun attachVideoPlayer(view: VideoPlayer2) {
        videoView = view
        view.pageId = pageId
        view.playerId = playerId
        view.playerContext = this
        surface = null
        view.onSurfaceAvailable { if (videoView === view) setSurface(it) }
    }

    fun hasSurface(): Boolean = surface != null

    fun setSurface(surface: Surface) {
        this.surface = surface
        player.setSurface(surface)
    }

    /** Its page went away while it showed in picture-in-picture. */
    fun setPopped(popped: Boolean) {
        this.popped = popped
    }

    fun setInPip(inPip: Boolean) {
        this.inPip = inPip
    }

    fun isPipActive(): Boolean = inPip

    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
    }

    /** Back on its page from full screen: its controls show again. */
    fun restoreAfterFullscreen() {
        if (!controlsShowing) toggleControls()
    }

    fun setDataSource(src: String, title: String?, autoplay: Boolean) = player.setDataSource(src, title, autoplay)

    /** Tells [pageCore] the player's events (as its video events): its playback's and its controls' toggles. */
    fun reportEventsTo(pageCore: PageCore) {
        controlsToggleListener = ControlsToggleReporter(pageCore)
        player.reportEventsTo(pageCore)
    }

    fun play() = player.start()

    fun pause() = player.pause()

    fun toggleControls() {
        controlsShowing = !controlsShowing
        controlsToggleListener?.onControlsToggle(this, controlsShowing)
    }

    /** Leaves the page it was on (another page takes it over). */
    fun detach() {
        controlsToggleListener = null
    }

    fun release() = player.release()
}

package com.syvonix.lib.applet.media.video.context

import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.VideoCallbacks
import com.syvonix.lib.applet.media.video.VideoPlayer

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

    fun setDataSource(src: String, title: String?, autoplay: Boolean) = player.setDataSource(src, title, autoplay)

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

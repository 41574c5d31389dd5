package com.syvonix.lib.applet.media.video

import com.syvonix.lib.applet.media.video.context.VideoPlayerContext

/** What a page's video player tells beyond its playback events. */
interface VideoCallbacks {

    fun interface ControlsToggleListener {
        /** The player's controls were shown ([show]) or hidden. */
        fun onControlsToggle(player: VideoPlayerContext, show: Boolean)
    }
}

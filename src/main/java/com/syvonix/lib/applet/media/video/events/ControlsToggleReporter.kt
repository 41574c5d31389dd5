/*
 * Forwards a change in a player's controls visibility to the page as an onVideoControlsToggle
 * event on the custom_event_onVideoEvent channel, tagged with the player id.
 */
package com.syvonix.lib.applet.media.video.events

import com.syvonix.lib.applet.media.video.VideoCallbacks
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

internal class ControlsToggleReporter(private val pageCore: PageCore) :
    VideoCallbacks.ControlsToggleListener {
    /**
     * The show flag is copied as is, so both showing and hiding publish an event.
     */
    override fun onControlsToggle(player: VideoPlayerContext, show: Boolean) {
        pageCore.publishEvent(
            "custom_event_onVideoEvent",
            JSONObject()
                .put("eventName", "onVideoControlsToggle")
                .put("videoPlayerId", player.playerId)
                .put("show", show)
                .toString()
        )
    }
}

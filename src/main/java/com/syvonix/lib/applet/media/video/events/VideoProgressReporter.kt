/*
 * Forwards every buffering progress callback to the page as an onVideoProgress event, with the
 * player id and the buffered value unchanged. Nothing is throttled.
 */
package com.syvonix.lib.applet.media.video.events

import com.syvonix.lib.applet.media.video.player.VideoPlayer
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

class VideoProgressReporter(
    private val pageCore: PageCore
) : VideoPlayer.ProgressListener {

    override fun onVideoProgress(player: VideoPlayer, buffered: Int) {
        pageCore.publishEvent(
            "custom_event_onVideoEvent",
            JSONObject()
                .put("eventName", "onVideoProgress")
                .put("videoPlayerId", player.playerId)
                .put("buffered", buffered)
                .toString()
        )
    }

}

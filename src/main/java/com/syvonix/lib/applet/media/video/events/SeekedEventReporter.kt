/*
 * Publishes an onVideoSeeked event after a seek, with the player id and the current position
 * divided by 1000 as a double, so 4200 becomes 4.2.
 */
package com.syvonix.lib.applet.media.video.events

import com.syvonix.lib.applet.media.video.player.VideoPlayer
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

internal class SeekedEventReporter(private val pageCore: PageCore) : VideoPlayer.SeekListener {

    override fun onSeeked(player: VideoPlayer) {
        pageCore.publishEvent(
            "custom_event_onVideoEvent",
            JSONObject()
                .put("eventName", "onVideoSeeked")
                .put("videoPlayerId", player.playerId)
                .put("position", player.currentPosition / 1000.0)
                .toString()
        )
    }
}

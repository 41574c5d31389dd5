/*
 * Reports player errors to the page as onVideoError events on the custom_event_onVideoEvent
 * channel, with the player id and message.
 */
package com.syvonix.lib.applet.media.video.events

import com.syvonix.lib.applet.media.video.player.VideoPlayer
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

internal class ErrorEventReporter(private val pageCore: PageCore) : VideoPlayer.ErrorListener {
    /**
     * Only errMsg is sent; the what and extra codes are not put in the payload.
     */
    override fun onError(player: VideoPlayer, what: Int, extra: Int, errMsg: String?) {
        pageCore.publishEvent(
            "custom_event_onVideoEvent",
            JSONObject()
                .put("eventName", "onVideoError")
                .put("videoPlayerId", player.playerId)
                .put("errMsg", errMsg)
                .toString()
        )
    }
}

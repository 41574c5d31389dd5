/*
 * Maps numeric player state codes to page events on the custom_event_onVideoEvent channel. Codes 2
 * to 7 each choose an event name and any extra fields, and other codes publish nothing. Every
 * published event gets the player id added at the end.
 */
package com.syvonix.lib.applet.media.video.events

import com.syvonix.lib.applet.media.video.player.VideoPlayer
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

internal class PlayerStateReporter(private val pageCore: PageCore) : VideoPlayer.StateListener {

    override fun onStateChanged(player: VideoPlayer, state: Int) {
        // State codes as reported by the player
        val json: JSONObject? = when (state) {
            // State 2 sends two events in order: onVideoWaiting first, then
            // onVideoPreloadedMetaData.
            2 -> {
                InfoEventReporter.notifyWaiting(pageCore, player)
                JSONObject().put("eventName", "onVideoPreloadedMetaData")
            }

            // Duration is divided by 1000 as a float, so 12500 becomes 12.5. Width and height pass
            // through unchanged.
            3 -> {
                JSONObject()
                    .put("eventName", "onVideoLoadedMetaData")
                    .put("width", player.videoWidth)
                    .put("height", player.videoHeight)
                    .put("duration", player.duration / 1000f)
            }

            4 -> JSONObject().put("eventName", "onVideoPlay")

            // States 5 and 6 both report onVideoPause.
            5, 6 -> JSONObject().put(
                "eventName",
                "onVideoPause"
            )

            7 -> JSONObject().put("eventName", "onVideoEnded")
            else -> null
        }

        // A null value here means the state matched no case.
        if (json != null) {
            json.put("videoPlayerId", player.playerId)
            pageCore.publishEvent(
                "custom_event_onVideoEvent",
                json.toString()
            )
        }
    }
}

/*
 * Turns player info callbacks into page events. Every callback is logged, and only code 701
 * publishes anything. The companion's notifyWaiting builds the onVideoWaiting payload, so
 * PlayerStateReporter can send the same event from its own state path.
 */
package com.syvonix.lib.applet.media.video.events

import com.syvonix.lib.applet.media.video.player.VideoPlayer
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

internal class InfoEventReporter(private val pageCore: PageCore) : VideoPlayer.InfoListener {

    companion object {

        /**
         * The PageCore parameter is nullable, so passing null builds the payload but publishes
         * nothing.
         */
        fun notifyWaiting(pageCore: PageCore?, player: VideoPlayer) {
            val json = JSONObject()
                .put("eventName", "onVideoWaiting")
            json.put("videoPlayerId", player.playerId)
            pageCore?.publishEvent(
                "custom_event_onVideoEvent",
                json.toString()
            )
        }
    }

    override fun onInfo(player: VideoPlayer, what: Int, extra: Int) {
        FLog.d("EventInfoListener", "onInfo what: $what, extra: $extra")
        // 701: buffering started
        if (what == 701) {
            notifyWaiting(pageCore, player)
        }
    }
}

/*
 * Throttles playback time updates to the page. Updates with a current time of zero or less are
 * dropped. The rest are published as onVideoTimeUpdate at most once every 250 ms of wall-clock
 * time, with times divided by 1000.
 */
package com.syvonix.lib.applet.media.video.events

import com.syvonix.lib.applet.media.video.player.VideoPlayer
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

internal class TimeUpdateReporter(private val pageCore: PageCore) :
    VideoPlayer.TimeUpdateListener {

    /**
     * This starts at 0, so the first positive update is always published.
     */
    private var lastReportTime = 0L

    override fun onTimeUpdate(player: VideoPlayer, currentTime: Int, duration: Int) {
        if (currentTime <= 0) {
            return
        }

        val now = System.currentTimeMillis()
        val interval = now - lastReportTime
        // Updates arriving at 1000, 1100 and 1300 ms publish at 1000 and 1300. Skipped updates are
        // not queued.
        if (interval < 250) {
            return
        }

        lastReportTime = now
        pageCore.publishEvent(
            "custom_event_onVideoEvent",
            JSONObject()
                .put("eventName", "onVideoTimeUpdate")
                .put("duration", duration / 1000f)
                .put("currentTime", currentTime / 1000f)
                .put("videoPlayerId", player.playerId)
                .toString()
        )
    }

}

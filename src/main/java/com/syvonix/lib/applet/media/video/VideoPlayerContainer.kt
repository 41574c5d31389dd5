package com.syvonix.lib.applet.media.video

import android.content.Context
import android.widget.FrameLayout

/** A page's video views, laid over its web view; the player window gives a full-screen video back to its view here. */
class VideoPlayerContainer(context: Context, val pageCoreId: Int) : FrameLayout(context) {

    fun findVideoPlayer(playerId: String): VideoPlayer2 =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<VideoPlayer2>().first { it.playerId == playerId }
}

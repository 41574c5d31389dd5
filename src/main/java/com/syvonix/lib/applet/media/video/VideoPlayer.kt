package com.syvonix.lib.applet.media.video

import android.view.Surface
import com.syvonix.lib.applet.page.PageCore

/**
 * A page's player as the player service holds it, keyed by its page and player id. Its state codes are
 * those of [com.syvonix.lib.applet.media.video.player.VideoPlayer].
 */
interface VideoPlayer {
    val pageId: Int
    val playerId: String
    val state: Int
    val videoWidth: Int
    val videoHeight: Int

    fun setup(params: PlayerSetupParams)

    /** Loads [src]; the player's notification names it [title]. With [autoplay] it plays once loaded. */
    fun setDataSource(src: String, title: String?, autoplay: Boolean)

    fun start()

    /** Tells [pageCore] its state changes, buffering, seeks, errors and play position as the page's video events. */
    fun reportEventsTo(pageCore: PageCore)

    fun pause()

    /** Draws the video on [surface] (a page's video view or the player window's). */
    fun setSurface(surface: Surface?)

    /** Loads the source again and plays it (a stopped player). */
    fun restart()

    fun release()
}

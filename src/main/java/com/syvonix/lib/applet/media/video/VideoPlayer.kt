package com.syvonix.lib.applet.media.video

/**
 * A page's player as the player service holds it, keyed by its page and player id. Its state codes are
 * those of [com.syvonix.lib.applet.media.video.player.VideoPlayer].
 */
interface VideoPlayer {
    val pageId: Int
    val playerId: String
    val state: Int

    fun setup(params: PlayerSetupParams)

    /** Loads [src]; the player's notification names it [title]. With [autoplay] it plays once loaded. */
    fun setDataSource(src: String, title: String?, autoplay: Boolean)

    fun start()

    fun pause()

    /** Loads the source again and plays it (a stopped player). */
    fun restart()

    fun release()
}

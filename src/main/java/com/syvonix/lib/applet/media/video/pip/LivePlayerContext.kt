/*
 * Holds a live player with its view and page for picture-in-picture. pause and resume each ask the
 * player for a fresh event handler and send it the command, with a callback that ignores the
 * answer.
 */
package com.syvonix.lib.applet.media.video.pip

import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePlayer
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.livepusher.NoOpCallback
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager
import com.syvonix.lib.applet.page.PageCore

/** A live player with its view and page, as picture-in-picture shows it: the page's own, or the window's copy. */
class LivePlayerContext(val host: Host, val player: ILivePlayer?, private val view: View?, val page: PageCore?) {

    val nativeViewId: String?
        get() = player?.showNativeViewParams?.nativeViewId

    val pagePath: String?
        get() = page?.path

    private var popped = false

    fun getView(): View? = view

    fun setPopped(popped: Boolean) {
        this.popped = popped
    }

    /**
     * Active only while the window manager holds this very object (an identity check) and also
     * reports the host as being in live-player picture-in-picture.
     */
    fun isPipActive(): Boolean =
        PlayerWindowManager.livePlayerInPipMode === this && PlayerWindowManager.isLivePlayerInPipMode(host)

    /** Back from picture-in-picture on its page. */
    fun stopPip() {
        popped = false
    }

    fun pause() {
        eventHandler()?.liveplayerPause(null, NoOpCallback())
    }

    fun resume() {
        eventHandler()?.liveplayerResume(null, NoOpCallback())
    }

    private fun eventHandler(): ILivePlayer.EventHandler? {
        // With no view or no id no handler is made, so pause and resume do nothing.
        val view = view ?: return null
        val id = nativeViewId ?: return null
        return player?.onCreateEventHandler(host.activity, id, view)
    }
}

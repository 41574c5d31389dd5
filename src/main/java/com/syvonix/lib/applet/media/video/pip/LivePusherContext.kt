package com.syvonix.lib.applet.media.video.pip

import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.livepusher.LivePusherManager
import com.syvonix.lib.applet.media.video.livepusher.NoOpCallback
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.page.PageCore

/** A live pusher with its view and page, as picture-in-picture shows it: the page's own, or the window's copy. */
class LivePusherContext(val host: Host, val pusher: ILivePusher?, private val view: View?, val page: PageCore?) {

    val nativeViewId: String?
        get() = pusher?.showNativeViewParams?.nativeViewId

    val pagePath: String?
        get() = page?.path

    private var popped = false
    /** Its page was hidden while it pushed: it pushes again when it resumes. */
    private var pageHidden = false
    private var destroyed = false

    fun getView(): View? = view

    fun getParams(): LivePusherParams? = pusher?.livePusherParams

    /** The same stream on the same page has the same key. */
    fun getKey(): String = resolveKey(page, pusher?.livePusherParams?.url)

    fun setPopped(popped: Boolean) {
        this.popped = popped
    }

    fun setPageHidden(hidden: Boolean) {
        pageHidden = hidden
    }

    fun isDestroyed(): Boolean = destroyed

    fun isPipActive(): Boolean =
        !destroyed && PlayerWindowManager.livePusherInPipMode === this && PlayerWindowManager.isLivePusherInPipMode(host)

    /** It becomes its pusher's context (LivePusherManager.getPusherContext). */
    fun attach() = LivePusherManager.addContext(this)

    /** Its page shows again ([pageShowing]): it leaves picture-in-picture; else it goes into it. */
    fun updatePipState(context: LivePusherContext, pageShowing: Boolean) {
        if (pageShowing) {
            PlayerWindowManager.stopLivePusherPipMode(host, context, false)
        } else {
            PlayerWindowManager.startLivePusherPipMode(context, false)
        }
    }

    /** Another page opened over its page ([isPop]: its page closed): it goes on in picture-in-picture. */
    fun pushBack(isPop: Boolean) = PlayerWindowManager.startLivePusherPipMode(this, isPop)

    fun closePip() {
        if (PlayerWindowManager.livePusherInPipMode === this) PlayerWindowManager.closeLivePusherPipMode(host)
    }

    fun pause() {
        eventHandler()?.livePusherPause(null, NoOpCallback())
    }

    /** Starts its preview again, and its push where its page was hidden while it pushed. */
    fun resume() {
        val handler = eventHandler() ?: return
        handler.livePusherStartPreview(null, NoOpCallback())
        if (pageHidden) {
            pageHidden = false
            handler.livePusherStart(null, NoOpCallback())
        }
    }

    fun release() {
        destroyed = true
        popped = false
    }

    private fun eventHandler(): ILivePusher.EventHandler? {
        val view = view ?: return null
        val id = nativeViewId ?: return null
        return pusher?.onCreateEventHandler(host.activity, id, view)
    }

    companion object {
        fun resolveKey(page: PageCore?, url: String?): String =
            if (page == null || url.isNullOrEmpty()) "" else "${page.pageCoreId}|$url"
    }
}

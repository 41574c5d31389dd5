package com.syvonix.lib.applet.media.video.livepusher

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.pip.LivePusherContext
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager
import com.syvonix.lib.applet.page.PageCore

/** The pages' live pushers (the host app's ILivePusher, one per nativeViewId) and their contexts. */
object LivePusherManager {

    private val pushers = HashMap<String, ILivePusher>()
    private val contexts = HashMap<String, LivePusherContext>()

    /** A new pusher of the class the host app names for "live-pusher" (with a Host constructor if it has one), or null. */
    fun createLivePusher(host: Host): ILivePusher? {
        val clazz = Class.forName(host.getNativeViewClassNames()?.get("live-pusher") ?: return null)
        val pusher = try {
            clazz.getConstructor(Host::class.java).newInstance(host)
        } catch (e: NoSuchMethodException) {
            clazz.newInstance()
        }
        return pusher as? ILivePusher
    }

    /** A new pusher for the page's view [nativeViewId]. */
    fun createPusher(host: Host, nativeViewId: String): ILivePusher? =
        createLivePusher(host)?.also { pushers[nativeViewId] = it }

    fun getPusher(nativeViewId: String): ILivePusher? = pushers[nativeViewId]

    fun createContext(host: Host, pusher: ILivePusher?, view: View, pageCore: PageCore): LivePusherContext? =
        pusher?.let { LivePusherContext(host, it, view, pageCore) }

    internal fun addContext(context: LivePusherContext) {
        context.nativeViewId?.let { contexts[it] = context }
    }

    fun getPusherContext(nativeViewId: String): LivePusherContext? = contexts[nativeViewId]

    /** The page's view [nativeViewId] goes: its pusher ends, and its context unless picture-in-picture still shows it. */
    fun releaseView(context: Context, nativeViewId: String, view: View) {
        pushers.remove(nativeViewId)?.onDestroyLivePusher(context, nativeViewId, view)
        val pusherContext = contexts[nativeViewId] ?: return
        if (pusherContext !== PlayerWindowManager.livePusherInPipMode) {
            pusherContext.release()
            contexts.remove(nativeViewId)
        }
    }
}

package com.syvonix.lib.applet.media.video.livepusher

import com.syvonix.lib.applet.interfaces.ILivePlayer
import com.syvonix.lib.applet.main.host.Host

/** Makes the host app's live players for picture-in-picture copies. */
class LivePlayerRegistry {

    /** A new player of the class the host app names for "live-player" (with a Host constructor if it has one), or null. */
    fun createLivePlayer(host: Host): ILivePlayer? {
        val clazz = Class.forName(host.getNativeViewClassNames()?.get("live-player") ?: return null)
        val player = try {
            clazz.getConstructor(Host::class.java).newInstance(host)
        } catch (e: NoSuchMethodException) {
            clazz.newInstance()
        }
        return player as? ILivePlayer
    }

    companion object {
        val instance = LivePlayerRegistry()
    }
}

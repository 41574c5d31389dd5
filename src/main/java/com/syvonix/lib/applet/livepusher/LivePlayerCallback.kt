/*
 * Relays every live-player callback to the event channel as "live_player_" followed by the
 * callback name without "on", lowercased. For example, onNetStatus becomes live_player_netstatus.
 * Callbacks with a parameter map pass it on as is. The picture-in-picture enter and leave
 * callbacks carry no data and send an empty map.
 */
package com.syvonix.lib.applet.livepusher

import com.syvonix.lib.applet.interfaces.ILivePlayer
import com.syvonix.lib.applet.interfaces.INativeView

class LivePlayerCallback(private val eventChannel: INativeView.EventChannel) : ILivePlayer.Callback {
    override fun onAudioVolumeNotify(params: Map<String, Any?>) {
        eventChannel.send("live_player_audiovolumenotify", params)
    }

    override fun onEnterPictureInPicture() {
        eventChannel.send("live_player_enterpictureinpicture", emptyMap())
    }

    override fun onFullScreenChange(params: Map<String, Any?>) {
        eventChannel.send("live_player_fullscreenchange", params)
    }

    override fun onLeavePictureInPicture() {
        eventChannel.send("live_player_leavepictureinpicture", emptyMap())
    }

    override fun onNetStatus(params: Map<String, Any?>) {
        eventChannel.send("live_player_netstatus", params)
    }

    override fun onObjectFit(params: Map<String, Any?>) {
        eventChannel.send("live_player_objectfit", params)
    }

    override fun onStateChange(params: Map<String, Any?>) {
        eventChannel.send("live_player_statechange", params)
    }
}

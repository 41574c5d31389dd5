package com.syvonix.lib.applet.media.video

import android.widget.FrameLayout
import com.syvonix.lib.applet.interfaces.ILivePlayer
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.main.host.Host

/** A view of the player window that shows a copy of a page's live player or pusher in picture-in-picture. */
open class LiveComponentView(host: Host) : FrameLayout(host.activity) {

    /** The copy's own events: the page hears its original's. */
    class PlayerCallback : ILivePlayer.Callback {
        override fun onStateChange(params: Map<String, Any?>) {}
        override fun onNetStatus(params: Map<String, Any?>) {}
        override fun onFullScreenChange(params: Map<String, Any?>) {}
        override fun onAudioVolumeNotify(params: Map<String, Any?>) {}
        override fun onObjectFit(params: Map<String, Any?>) {}
        override fun onEnterPictureInPicture() {}
        override fun onLeavePictureInPicture() {}
    }

    class PusherCallback : ILivePusher.Callback {
        override fun onStateChange(params: Map<String, Any?>) {}
        override fun onNetStatus(params: Map<String, Any?>) {}
        override fun onError(params: Map<String, Any?>) {}
        override fun onAudioVolumeNotify(params: Map<String, Any?>) {}
        override fun onBgmStart() {}
        override fun onBgmProgress(params: Map<String, Any?>) {}
        override fun onBgmComplete() {}
    }
}

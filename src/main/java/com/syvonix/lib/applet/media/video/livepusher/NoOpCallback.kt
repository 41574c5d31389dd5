package com.syvonix.lib.applet.media.video.livepusher

import com.syvonix.lib.applet.interfaces.INativeView

/** The answer to a pusher task the SDK runs by itself (not the page's): nobody waits for it. */
class NoOpCallback : INativeView.ICallback {
    override fun onSuccess(data: Map<String, Any?>) {}

    override fun onFail(data: Map<String, Any?>) {}
}

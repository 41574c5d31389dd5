/*
 * Forwards each camera callback to the event channel under a fixed event name. Callbacks that
 * carry parameters pass them on unchanged, and those that carry none send an empty map.
 */
package com.syvonix.lib.applet.livepusher

import com.syvonix.lib.applet.interfaces.ICamera
import com.syvonix.lib.applet.interfaces.INativeView

class CameraCallback(private val eventChannel: INativeView.EventChannel) : ICamera.Callback {
    override fun onError() {
        eventChannel.send("camera_error", emptyMap())
    }

    override fun onInitDone(params: Map<String, Any?>) {
        eventChannel.send("camera_initdone", params)
    }

    override fun onScanCode(params: Map<String, Any?>) {
        eventChannel.send("camera_scancode", params)
    }

    override fun onStop() {
        eventChannel.send("camera_stop", emptyMap())
    }
}

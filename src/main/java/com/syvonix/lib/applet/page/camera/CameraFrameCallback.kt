package com.syvonix.lib.applet.page.camera

import android.util.Base64
import com.syvonix.lib.applet.camera.realistic.RealisticCamera
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

/** Hands each camera frame (NV21, base64) with its size to the applet's camera frame listener. */
internal class CameraFrameCallback(private val pageCore: PageCore) : RealisticCamera.FrameCallback {

    override fun onFrame(data: ByteArray, width: Int, height: Int) {
        val params = JSONObject()
            .put("width", width)
            .put("height", height)
            .put("data", Base64.encodeToString(data, Base64.NO_WRAP))
        pageCore.host.sendToServiceJSBridge("cameraFrameListener", params.toString(), 0, null)
    }
}

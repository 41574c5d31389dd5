/*
 * Applies updateCamera commands from a page to the camera tracked by the host's FinCameraManager.
 * The JSON payload is parsed, and its "cname" selects an update to the hidden state, flash, frame
 * size or lens. The chosen value is saved in the webview's options and applied to the live camera
 * unless that webview is hidden. Input values are normalised to a fixed set, and unknown values
 * fall back to a default. The Boolean result says whether the command was handled, and any reply
 * to the page is posted later through postCallback.
 */
package com.syvonix.lib.applet.page.camera

import com.syvonix.lib.applet.camera.FinCameraManager
import com.syvonix.lib.applet.camera.realistic.RealisticCamera1
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.utils.mainHandler
import org.json.JSONObject

internal class CameraUpdateHandler(private val pageCore: PageCore) {

    private val cameraManager by lazy { FinCameraManager.getInstance(pageCore.host) }

    /**
     * Handles an updateCamera command. [data] carries "webviewId" and "cname":
     * "updateTCCamera" with "hide",
     * "flash" with "data" ("on" | "off" | "auto" | "torch"),
     * "frameSize" with "frameSize" ("small" | "medium" | "large"),
     * "devicePosition" with "data" ("back" | "front").
     */
    fun updateCamera(data: String?, callbackId: String?): Boolean {
        if (data == null) {
            return false
        }

        // Malformed JSON makes this constructor throw JSONException, which is not caught here.
        val jsonObject = JSONObject(data)
        // A missing webviewId reads as 0.
        val webviewId = jsonObject.optInt("webviewId")
        // The command is rejected only when there is no active camera and the webview is not
        // marked hidden.
        if (!cameraManager.hasActiveCamera() && !cameraManager.isHidden(webviewId)) {
            return false
        }

        when (jsonObject.optString("cname")) {
            "updateTCCamera" -> {
                val hide = jsonObject.optBoolean("hide", false)
                // The flag is stored before the camera is paused or resumed; a missing "hide"
                // counts as false and resumes the camera.
                cameraManager.setHidden(webviewId, hide)
                val camera = cameraManager.getActiveCamera()
                if (hide) {
                    camera?.pause()
                } else {
                    camera?.resume()
                }
            }
            "flash" -> {
                val data = jsonObject.optString("data", "auto")
                // Only the four listed modes pass through, so for example "red" becomes "auto".
                val flash = when (data) {
                    "on" -> "on"
                    "off" -> "off"
                    "auto" -> "auto"
                    "torch" -> "torch"
                    else -> "auto"
                }
                // Returns false with no callback unless the active camera exists and its id is an
                // Int.
                val cameraId = cameraManager.getActiveCamera()?.getId() as? Int ?: return false
                cameraManager.getCameraConfig(cameraId).flash = flash

                cameraManager.getCameraOptions(webviewId)?.put("flash", flash)

                val camera = cameraManager.getActiveCamera()
                // While hidden, the stored config and options are still updated, but the live
                // camera is not changed, the reply is "updateCamera:fail", and the method still
                // returns true.
                if (cameraManager.isHidden(webviewId)) {
                    postCallback(callbackId, "updateCamera:fail")
                } else {
                    camera?.setFlash(flash)
                    postCallback(callbackId, "updateCamera:ok")
                }
            }
            "frameSize" -> {
                val data = jsonObject.optString("frameSize", "medium")
                val frameSize = when (data) {
                    "small" -> "small"
                    "medium" -> "medium"
                    "large" -> "large"
                    else -> "medium"
                }
                cameraManager.getCameraOptions(webviewId)?.put("frameSize", frameSize)
                // Unlike flash, a hidden webview here returns false with no callback, after the
                // option has already been saved.
                if (cameraManager.isHidden(webviewId)) {
                    return false
                }
                if (frameSize.isNotEmpty()) {
                    val camera = cameraManager.getActiveCamera()
                    camera?.setFrameSize(frameSize)
                    postCallback(callbackId, "updateCamera:ok")
                }
            }
            "devicePosition" -> {
                val data = jsonObject.optString("data", "back")
                val devicePosition = when (data) {
                    "back" -> "back"
                    "front" -> "front"
                    else -> "back"
                }
                cameraManager.getCameraOptions(webviewId)?.put("devicePosition", devicePosition)

                if (cameraManager.isHidden(webviewId)) {
                    return false
                }
                (cameraManager.getCurrentCamera() as RealisticCamera1?)?.let {
                    if (devicePosition != "front") {
                        it.switchCamera(it.getCameraIds().first.toInt())
                    } else {
                        it.switchCamera(it.getCameraIds().second.toInt())
                    }
                }
                postCallback(callbackId, "updateCamera:ok")
            }
            else ->
                return false
        }

        return true
    }

    /**
     * The reply is built on the main thread, and callback may add fields before it is serialised;
     * when callbackId is null, callback still runs but nothing is sent to the page.
     */
    fun postCallback(callbackId: String?, msg: String, callback: ((JSONObject) -> Unit)? = null) {
        mainHandler.post {
            val retJson = JSONObject()
            retJson.put("errMsg", msg)
            callback?.invoke(retJson)
            pageCore.invokeCallback(callbackId ?: return@post, retJson.toString())
        }
    }
}

/*
 * getInstance keeps one manager per Host, created on first request and held weakly so it goes once
 * the host is no longer referenced. Cameras are kept in the order they were last added; per-page
 * state is keyed by web view id and per-camera config by camera id, each created empty on first
 * lookup.
 */
package com.syvonix.lib.applet.camera

import com.syvonix.lib.applet.camera.realistic.RealisticCamera
import com.syvonix.lib.applet.main.host.Host
import org.json.JSONObject
import java.util.WeakHashMap

/** An applet's cameras (the one opened last is the active one), and per page (web view id) whether its camera is hidden and its options. */
class FinCameraManager private constructor() {

    /** What is kept per camera id. */
    class CameraConfig {
        var flash: String? = null
    }

    private val cameras = ArrayList<RealisticCamera>()
    private val hidden = HashMap<Int, Boolean>()
    private val configs = HashMap<Int, CameraConfig>()
    private val options = HashMap<Int, JSONObject>()

    fun addCamera(camera: RealisticCamera) {
        // Removing first moves a re-added camera to the end, making it active; removing the active
        // one makes the previous one active again.
        cameras.remove(camera)
        cameras.add(camera)
    }

    fun removeCamera(camera: RealisticCamera) {
        cameras.remove(camera)
    }

    fun getActiveCamera(): RealisticCamera? = cameras.lastOrNull()

    fun getCurrentCamera(): RealisticCamera? = getActiveCamera()

    fun hasActiveCamera() = getActiveCamera() != null

    fun setHidden(webviewId: Int, hide: Boolean) {
        hidden[webviewId] = hide
    }

    /**
     * A page never set counts as shown.
     */
    fun isHidden(webviewId: Int) = hidden[webviewId] == true

    fun getCameraConfig(cameraId: Int): CameraConfig = configs.getOrPut(cameraId) { CameraConfig() }

    fun getCameraOptions(webviewId: Int): JSONObject? = options.getOrPut(webviewId) { JSONObject() }

    companion object {
        private val instances = WeakHashMap<Host, FinCameraManager>()

        @JvmStatic
        fun getInstance(host: Host): FinCameraManager = synchronized(instances) {
            instances.getOrPut(host) { FinCameraManager() }
        }
    }
}

// Stand-in for Huawei Map Kit's HuaweiMap (com.huawei.hms:maps): no tiles are drawn; the camera moves at once and tells its listeners.
package com.huawei.hms.maps

import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.LatLng

class HuaweiMap internal constructor() {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    private var onCameraMoveListener: OnCameraMoveListener? = null
    private var onCameraIdleListener: OnCameraIdleListener? = null

    interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        onCameraMoveListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    /**
     * Ignored here; Huawei's map shows its my-location layer.
     */
    fun setMyLocationEnabled(enabled: Boolean) {}

    fun animateCamera(update: CameraUpdate) = animateCamera(update, 0, null)

    /**
     * Ignores durationMs: one move call, then idle and onFinish, at once.
     */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        cameraPosition = update.position
        onCameraMoveListener?.onCameraMove()
        onCameraIdleListener?.onCameraIdle()
        callback?.onFinish()
    }
}

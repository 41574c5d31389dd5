/*
 * The contract a host app fills in to back the page's camera views. onCreateCamera makes the view,
 * onCreateEventHandler gives the handler for that view's tasks, and onUpdateCamera and
 * onDestroyCamera follow with the same view. The camera reports its events through Callback.
 */
package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.CameraParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/** A camera the host app supplies for the page's camera views. */
interface ICamera {

    /** What the camera tells the page. */
    interface Callback {
        fun onInitDone(params: Map<String, Any?>)

        fun onScanCode(params: Map<String, Any?>)

        fun onStop()

        fun onError()
    }

    /** The page's tasks on one camera view. */
    interface EventHandler {
        /**
         * Each task gets the page's data, which may be null, and answers through the callback.
         */
        fun takeCameraPhoto(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun setCameraZoom(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun startCameraRecord(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun stopCameraRecord(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun cameraFrameListenerStart(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun cameraFrameListenerStop(data: Map<String, Any?>?, callback: INativeView.ICallback)
    }

    /**
     * Its return type allows null, so callers must handle a camera that has no view.
     */
    fun onCreateCamera(context: Context, cameraParams: CameraParams, params: ShowNativeViewParams, callback: Callback): View?

    fun onCreateEventHandler(context: Context, nativeViewId: String, view: View): EventHandler

    fun onUpdateCamera(context: Context, cameraParams: CameraParams?, params: ShowNativeViewParams, view: View)

    fun onDestroyCamera(context: Context, nativeViewId: String, view: View)
}

/*
 * Hosts a camera as a native view. On creation it instantiates the camera class configured under
 * the "camera" key, asks it for a view and keeps an event handler for whichever view is returned.
 * The camera and eventHandler fields are filled only by onCreateView and read by the other three
 * methods. Destroy, update and task calls therefore do nothing until a camera exists. Tasks are
 * routed to the handler by exact event name, and a name that is not listed reaches no handler, so
 * the callback goes unanswered here.
 */
package com.syvonix.lib.applet.livepusher

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.interfaces.ICamera
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.model.CameraParams
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
class CameraNativeView(private val host: Host) : INativeView {

    private var camera: ICamera? = null
    private var eventHandler: ICamera.EventHandler? = null

    override fun onCreateView(context: Context, params: ShowNativeViewParams, eventChannel: INativeView.EventChannel): View {
        // The camera implementation is looked up by class name from the host's configuration
        host.getNativeViewClassNames()?.get("camera")?.let {
            // The configured class needs a public no-arg constructor. If the map or key is
            // missing, camera keeps its previous value, which is null on the first call.
            camera = Class.forName(it).newInstance() as ICamera
        }
        camera?.let {
            // Round-trips the untyped params map through JSON so that Gson can bind it onto
            // CameraParams. Keys that match no CameraParams field are dropped.
            val cameraParams = gSon.fromJson(gSon.toJson(params.params), CameraParams::class.java)
            val cameraView = it.onCreateCamera(
                context, cameraParams, params, CameraCallback(eventChannel)
            )
            // A null view from the camera skips this branch and falls through to the empty
            // placeholder below.
            if (cameraView != null) {
                eventHandler = camera?.onCreateEventHandler(context, params.nativeViewId, cameraView)
                return cameraView
            }
        }
        // Fall back to an empty view when no camera view could be created
        return View(context).also {
            // The handler is still requested for the placeholder, so tasks can reach a camera that
            // supplied no view of its own.
            eventHandler = camera?.onCreateEventHandler(context, params.nativeViewId, it)
        }
    }

    override fun onDestroyView(context: Context, nativeViewId: String, view: View) {
        camera?.onDestroyCamera(context, nativeViewId, view)
    }

    override fun onInvokeNativeViewTask(context: Context, invokeNativeViewTaskParams: InvokeNativeViewTaskParams, nativeView: View, callback: INativeView.ICallback) {
        // Each branch passes the raw task data and the callback straight through, leaving the
        // reply to the handler.
        when (invokeNativeViewTaskParams.eventName) {
            "cameraFrameListenerStart" -> {
                eventHandler?.cameraFrameListenerStart(invokeNativeViewTaskParams.data, callback)
            }
            "cameraFrameListenerStop" -> {
                eventHandler?.cameraFrameListenerStop(invokeNativeViewTaskParams.data, callback)
            }
            "startCameraRecord" -> {
                eventHandler?.startCameraRecord(invokeNativeViewTaskParams.data, callback)
            }
            "stopCameraRecord" -> {
                eventHandler?.stopCameraRecord(invokeNativeViewTaskParams.data, callback)
            }
            "setCameraZoom" -> {
                eventHandler?.setCameraZoom(invokeNativeViewTaskParams.data, callback)
            }
            "takeCameraPhoto" -> {
                eventHandler?.takeCameraPhoto(invokeNativeViewTaskParams.data, callback)
            }
        }
    }

    override fun onUpdateView(context: Context, params: ShowNativeViewParams, view: View) {
        // A null or empty params map is sent as null rather than a default-filled CameraParams.
        // For example, {} yields null, while a non-empty map is parsed in full. The whole
        // ShowNativeViewParams is passed either way.
        camera?.onUpdateCamera(context, params.params?.takeIf { it.isNotEmpty() }?.let {
            gSon.fromJson(gSon.toJson(params.params), CameraParams::class.java)
        }, params, view)
    }
}

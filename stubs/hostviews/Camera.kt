// Stand-in for the host app's camera (a camera SDK behind the SDK's ICamera): no camera here; the view shows a plain
// preview colour, a photo is that view drawn to a JPEG, and the zoom is kept within the camera's range.
package hostviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.syvonix.lib.applet.interfaces.ICamera
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.model.CameraParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import java.io.File

class Camera : ICamera {

    private val maxZoom = 10.0
    private var zoom = 1.0
    private var callback: ICamera.Callback? = null

    override fun onCreateCamera(context: Context, cameraParams: CameraParams, params: ShowNativeViewParams, callback: ICamera.Callback): View {
        this.callback = callback
        callback.onInitDone(mapOf("maxZoom" to maxZoom, "devicePosition" to (cameraParams.devicePosition ?: "back")))
        return View(context).apply { setBackgroundColor(Color.DKGRAY) }
    }

    override fun onUpdateCamera(context: Context, cameraParams: CameraParams?, params: ShowNativeViewParams, view: View) {}

    override fun onDestroyCamera(context: Context, nativeViewId: String, view: View) {
        callback?.onStop()
    }

    override fun onCreateEventHandler(context: Context, nativeViewId: String, view: View) = object : ICamera.EventHandler {
        override fun takeCameraPhoto(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File.createTempFile("photo", ".jpg", context.cacheDir)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            callback.onSuccess(mapOf("tempImagePath" to file.absolutePath))
        }

        override fun setCameraZoom(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            val asked = (data?.get("zoom") as? Number)?.toDouble()
            if (asked == null) return callback.onFail(emptyMap())
            zoom = asked.coerceIn(1.0, maxZoom)
            callback.onSuccess(mapOf("zoom" to zoom))
        }

        // Recording and frame listening are not imitated here: each of these calls fails at once
        // with an empty map.
        override fun startCameraRecord(data: Map<String, Any?>?, callback: INativeView.ICallback) = callback.onFail(emptyMap())
        override fun stopCameraRecord(data: Map<String, Any?>?, callback: INativeView.ICallback) = callback.onFail(emptyMap())
        override fun cameraFrameListenerStart(data: Map<String, Any?>?, callback: INativeView.ICallback) = callback.onFail(emptyMap())
        override fun cameraFrameListenerStop(data: Map<String, Any?>?, callback: INativeView.ICallback) = callback.onFail(emptyMap())
    }
}

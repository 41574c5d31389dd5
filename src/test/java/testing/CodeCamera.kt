// Stand-in for the device's camera under Robolectric: each preview frame asked for shows the text of
// [CodeCamera.code] as a QR code in the middle of the frame (NV21, as the camera hands it).
package testing

import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@Implements(Camera::class)
class CodeCamera : ShadowCamera() {

    companion object {
        /** What the camera is pointed at; null shows nothing. */
        var code: String? = null

        /** The device gets a back camera. */
        fun install() = addCameraInfo(0, Camera.CameraInfo())
    }

    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun setOneShotPreviewCallback(callback: Camera.PreviewCallback?) {
        val text = code ?: return super.setOneShotPreviewCallback(callback)
        val size = camera.parameters.previewSize
        val side = minOf(size.width, size.height) / 2
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        val left = (size.width - side) / 2
        val top = (size.height - side) / 2
        // the luminance plane, then the colour plane at mid grey
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            val dark = x - left in 0 until side && y - top in 0 until side && matrix[x - left, y - top]
            frame[y * size.width + x] = if (dark) 0 else 255.toByte()
        }
        callback?.onPreviewFrame(frame, camera)
    }
}

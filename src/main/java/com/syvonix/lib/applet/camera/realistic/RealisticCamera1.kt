/*
 * open stores the status, opens the device, applies flash and preview size and starts the preview
 * on a private texture unless paused. Each frame goes to the frame callback first, then is
 * converted to RGB and drawn on the provider's surface. The paused and previewing flags keep
 * pause, resume, refresh and camera switches from repeating a start or stop.
 */
package com.syvonix.lib.applet.camera.realistic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.SparseArray
import com.syvonix.lib.applet.camera.CameraSurfaceProvider

/**
 * A camera on Android's Camera API: its preview frames go to the frame callback and are drawn on the
 * provider's surface (the API itself draws only on a texture or holder of its own).
 */
@Suppress("DEPRECATION")
class RealisticCamera1(
    context: Context,
    private val surfaceProvider: CameraSurfaceProvider
) : RealisticCamera {

    private val tags = SparseArray<Any?>()
    /**
     * The Camera API needs a preview target before startPreview; the visible picture comes only
     * from draw, not from this texture.
     */
    private val texture by lazy { SurfaceTexture(0) }
    private var camera: Camera? = null
    private var cameraId = -1
    private var status: RealisticCamera.Status? = null
    private var frameCallback: RealisticCamera.FrameCallback? = null
    private var previewing = false
    /**
     * Cleared only by resume, so refreshPreview and switchCamera leave a paused camera stopped.
     */
    private var paused = false

    /** Tags the camera with a value under a resource id. */
    operator fun set(key: Int, value: Any?) = tags.put(key, value)

    override fun getId() = cameraId

    /** The ids of the back and the front camera (the first of each facing; 0 and 1 where none is found). */
    fun getCameraIds(): Pair<String, String> {
        var back: Int? = null
        var front: Int? = null
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            // Keeps the first id seen per facing: ids 0 back, 1 front, 2 back give the pair ("0",
            // "1"); a facing with no camera falls back to 0 or 1.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) front = front ?: id else back = back ?: id
        }
        return (back ?: 0).toString() to (front ?: 1).toString()
    }

    fun open(cameraId: Int, status: RealisticCamera.Status, callback: RealisticCamera.OpenCallback) {
        // Stored first because openDevice writes the maximum zoom into it and applyParameters
        // reads its flash and frame size; if Camera.open throws, onOpened is not called.
        this.status = status
        openDevice(cameraId)
        callback.onOpened(status)
    }

    private fun openDevice(cameraId: Int) {
        val camera = Camera.open(cameraId)
        this.camera = camera
        this.cameraId = cameraId
        val parameters = camera.parameters
        if (parameters.isZoomSupported) {
            // Zoom ratios are in hundredths, so a largest ratio of 400 records a maximum zoom of
            // 4.0.
            status?.setMaxZoom(parameters.zoomRatios[parameters.maxZoom] / 100.0)
        }
        applyParameters(camera)
        camera.setPreviewTexture(texture)
        if (!paused) startPreview()
    }

    fun setFrameCallback(callback: RealisticCamera.FrameCallback?) {
        frameCallback = callback
    }

    fun isPaused() = paused

    fun isPreviewing() = previewing

    override fun pause() {
        paused = true
        stopPreview()
    }

    override fun resume() {
        paused = false
        startPreview()
    }

    /** Applies the status and the surface's size again, and restarts the preview. */
    fun refreshPreview() {
        val camera = camera ?: return
        stopPreview()
        applyParameters(camera)
        if (!paused) startPreview()
    }

    override fun setFlash(flash: String) {
        status?.flash = flash
        refreshPreview()
    }

    override fun setFrameSize(frameSize: String) {
        status?.frameSize = frameSize
        refreshPreview()
    }

    fun switchCamera(cameraId: Int) {
        // The same id returns without touching the device; otherwise stop releases the old camera
        // and clears previewing, so openDevice can start the new one's preview.
        if (cameraId == this.cameraId) return
        stop()
        openDevice(cameraId)
    }

    fun stop() {
        stopPreview()
        camera?.release()
        camera = null
    }

    private fun startPreview() {
        val camera = camera ?: return
        if (previewing) return
        // The frame callback is registered only while previewing, and stopPreview removes it
        // before stopping, so frames stop with the preview.
        camera.setPreviewCallback { data, _ -> onFrame(data) }
        camera.startPreview()
        previewing = true
    }

    private fun stopPreview() {
        val camera = camera ?: return
        camera.setPreviewCallback(null)
        camera.stopPreview()
        previewing = false
    }

    /** The flash, and the preview size: the frame size's (small, medium or large of the supported sizes), else the one nearest the surface's. */
    private fun applyParameters(camera: Camera) {
        val parameters = camera.parameters
        // Any flash other than on, off or torch means auto; a mode the device lacks leaves its
        // current flash mode unchanged.
        val flash = when (status?.flash) {
            "on" -> Camera.Parameters.FLASH_MODE_ON
            "off" -> Camera.Parameters.FLASH_MODE_OFF
            "torch" -> Camera.Parameters.FLASH_MODE_TORCH
            else -> Camera.Parameters.FLASH_MODE_AUTO
        }
        if (parameters.supportedFlashModes?.contains(flash) == true) parameters.flashMode = flash
        val sizes = parameters.supportedPreviewSizes.orEmpty().sortedBy { it.width * it.height }
        val wanted = surfaceProvider.getSize()
        // Sizes are sorted by area: of five sizes, medium picks index 2; with no frame size, a
        // 1080x1920 surface picks 1920x1080 if offered, since only areas are compared.
        val size = when (status?.frameSize) {
            "small" -> sizes.firstOrNull()
            "medium" -> sizes.getOrNull(sizes.size / 2)
            "large" -> sizes.lastOrNull()
            else -> sizes.minByOrNull { Math.abs(it.width * it.height - wanted.width * wanted.height) }
        }
        if (size != null) parameters.setPreviewSize(size.width, size.height)
        camera.parameters = parameters
    }

    private fun onFrame(data: ByteArray?) {
        val camera = camera ?: return
        if (data == null) return
        val size = camera.parameters.previewSize
        frameCallback?.onFrame(data, size.width, size.height)
        draw(data, size.width, size.height)
    }

    /** Draws an NV21 frame on the provider's surface, scaled to it. */
    private fun draw(data: ByteArray, width: Int, height: Int) {
        // An NV21 frame needs width*height*3/2 bytes, 12 for a 4x2 frame; shorter buffers are
        // skipped.
        if (data.size < width * height * 3 / 2) return
        val pixels = IntArray(width * height)
        for (y in 0 until height) for (x in 0 until width) {
            val luma = (data[y * width + x].toInt() and 0xff) - 16
            // V and U sit interleaved after the luma plane, one pair per 2x2 block: in a 4x2
            // frame, pixel (3, 1) reads V at 8 + 0 + 2 = 10 and U at 11.
            val uv = width * height + (y shr 1) * width + (x and 1.inv())
            val v = (data[uv].toInt() and 0xff) - 128
            val u = (data[uv + 1].toInt() and 0xff) - 128
            val c = 1.164f * luma
            val r = (c + 1.596f * v).toInt().coerceIn(0, 255)
            val g = (c - 0.813f * v - 0.391f * u).toInt().coerceIn(0, 255)
            val b = (c + 2.018f * u).toInt().coerceIn(0, 255)
            pixels[y * width + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        val surface = surfaceProvider.getSurface()
        val target = surfaceProvider.getSize()
        val canvas = surface.lockCanvas(null)
        // The whole surface is locked and the frame stretched to the provider's size, so a
        // differing aspect ratio distorts it.
        canvas.drawBitmap(bitmap, null, Rect(0, 0, target.width, target.height), null)
        surface.unlockCanvasAndPost(canvas)
    }
}

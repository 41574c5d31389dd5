package com.syvonix.lib.applet.camera.realistic

/** A device camera showing its preview on a component's surface. */
interface RealisticCamera {

    /** What the camera was opened with: resolution, mode, flash and the frame size of its frame callback. */
    class Status(val resolution: String?, val mode: String?, var flash: String?, var frameSize: String?) {
        private var maxZoom = 1.0

        fun getMaxZoom() = maxZoom

        fun setMaxZoom(zoom: Double) {
            maxZoom = zoom
        }

        /** The page asked for the camera's frames by naming their size. */
        fun isFrameCallbackEnabled() = frameSize != null
    }

    fun interface OpenCallback {
        fun onOpened(status: Status)
    }

    fun interface FrameCallback {
        /** A preview frame, NV21, of [width] by [height]. */
        fun onFrame(data: ByteArray, width: Int, height: Int)
    }

    /** The device camera's id, -1 until one is open. */
    fun getId(): Int

    fun pause()

    fun resume()

    fun setFlash(flash: String)

    fun setFrameSize(frameSize: String)
}

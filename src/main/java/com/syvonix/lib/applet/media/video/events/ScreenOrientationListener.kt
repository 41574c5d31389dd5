/*
 * Watches device tilt and calls onRotationChanged only when a reading falls into a different
 * bucket of 0, -90 or +90. The starting bucket comes from e_2.a when the context is an Activity.
 * Otherwise it stays -1, so the first valid reading always triggers the callback.
 */
package com.syvonix.lib.applet.media.video.events

import android.app.Activity
import android.content.Context
import android.view.OrientationEventListener
import com.syvonix.lib.applet.externallib.easyphotos.cameralibrary.g.e_2

abstract class ScreenOrientationListener(context: Context) : OrientationEventListener(context) {

    private var lastOrientation = -1

    init {
        initOrientation(context)
    }

    private fun initOrientation(context: Context) {
        val activity = context as? Activity
        if (activity != null) {
            lastOrientation = toRotation(e_2.a(activity))
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies flat,
        // and it is ignored.
        if (orientation == -1) return
        val rotation = toRotation(orientation)
        if (lastOrientation != rotation) {
            onRotationChanged(rotation)
            lastOrientation = rotation
        }
    }

    /**
     * For example, 30 and 330 give 0, 90 gives -90, and 200 gives +90.
     */
    private fun toRotation(orientation: Int): Int {
        return when {
            // 0 - 45 or 315 - 360 => Portrait
            orientation in 0..45 || orientation >= 315 -> 0
            // below 180 => -90
            orientation < 180 || orientation >= 315 -> -90
            // 180 - 315 => +90
            else -> +90
        }
    }

    abstract fun onRotationChanged(rotation: Int)


}

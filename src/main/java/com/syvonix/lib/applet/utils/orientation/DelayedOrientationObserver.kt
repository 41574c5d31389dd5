/*
 * Debounces rotation callbacks from an attached OrientationProvider. Each new value cancels any
 * queued task and reposts it on the main thread 50 ms later, so only the last value of a burst is
 * delivered. A positive value goes to onOrientationSet, zero goes to onOrientationCleared, and a
 * negative value is dropped.
 */
package com.syvonix.lib.applet.utils.orientation

import com.syvonix.lib.applet.page.KeyboardHeightObserver
import com.syvonix.lib.applet.utils.MainThreadHandler

open class DelayedOrientationObserver : KeyboardHeightObserver {

    private var provider: OrientationProvider? = null

    private var pending = false
    private var pendingOrientation: Int = 0

    private val dispatchTask = Runnable {
        if (pendingOrientation > 0) {
            onOrientationSet(pendingOrientation)
        } else if (pendingOrientation == 0) {
            onOrientationCleared(pendingOrientation)
        }
        pending = false
    }

    fun attach(provider: OrientationProvider) {
        this.provider = provider
        provider.addObserver(this)
    }

    fun detach() {
        provider?.removeObserver(this)
        provider = null
    }

    open fun onOrientationSet(orientation: Int) {
        TODO()
    }

    open fun onOrientationCleared(orientation: Int) {
        TODO()
    }

    override fun onOrientationChanged(oldOrientation: Int, newOrientation: Int) {
        super.onOrientationChanged(oldOrientation, newOrientation)
    }

    override fun onRotationChanged(rotation: Int, orientation: Int, isKeyboardShown: Boolean) {
        // A value equal to the queued one is ignored. pendingOrientation starts at 0 and keeps its
        // value after dispatch, so a first value of 0, or a repeat of the last dispatched value,
        // triggers nothing.
        if (pendingOrientation == rotation)
            return

        if (pending) {
            MainThreadHandler.get().removeCallbacks(dispatchTask)
        }

        // For example, 300 followed by 0 within 50 ms posts the task twice but runs it once,
        // calling onOrientationCleared(0).
        MainThreadHandler.get().postDelayed(dispatchTask, 50L)
        pending = true
        pendingOrientation = rotation
    }

    companion object

}

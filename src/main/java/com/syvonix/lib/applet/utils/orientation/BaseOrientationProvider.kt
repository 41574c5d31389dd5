/*
 * Keeps a deduplicated list of keyboard-height observers and the last orientation and rotation
 * values, and notifies the observers only when a value passed to dispatchOrientation differs from
 * the stored one. Subclasses measure the values and call dispatchOrientation, and observers
 * register through addObserver and removeObserver.
 */
package com.syvonix.lib.applet.utils.orientation

import android.app.Activity
import com.syvonix.lib.applet.modules.ext.notifyAll
import com.syvonix.lib.applet.page.KeyboardHeightObserver
import java.util.LinkedList

abstract class BaseOrientationProvider(activity: Activity)
    : OrientationProvider {

    private val observers: LinkedList<KeyboardHeightObserver> = LinkedList()

    /**
     * Starts at -1, so the first dispatch with any other value notifies onRotationChanged.
     */
    private var rotation: Int = -1
    private var orientation: Int = activity.resources.configuration.orientation

    override fun addObserver(observer: KeyboardHeightObserver) {
        if (observers.contains(observer)) {
            return
        }

        observers.add(observer)
    }

    override fun removeObserver(observer: KeyboardHeightObserver) {
        if (!observers.contains(observer)) {
            return
        }

        observers.remove(observer)
    }

    override fun getRotation(): Int {
        return rotation
    }

    open fun dispatchOrientation(rotation: Int, newOrientation: Int, isKeyboardShown: Boolean) {
        if (newOrientation != orientation) {
            // Observers receive the old orientation as the first argument, because the field is
            // updated only after notifyAll.
            observers.notifyAll {
                it.onOrientationChanged(orientation, newOrientation)
            }
            orientation = newOrientation
        }

        if (this.rotation != rotation) {
            observers.notifyAll {
                it.onRotationChanged(rotation, newOrientation, isKeyboardShown)
            }
            this.rotation = rotation
        }
    }

    companion object

}

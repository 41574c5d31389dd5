package com.syvonix.lib.applet.page

/** Told when the soft keyboard's height or the screen's orientation changes. */
interface KeyboardHeightObserver {

    fun onKeyboardHeightChanged(height: Int, orientation: Int, isKeyboardShown: Boolean) {}

    fun onOrientationChanged(oldOrientation: Int, newOrientation: Int) {}

    fun onRotationChanged(rotation: Int, orientation: Int, isKeyboardShown: Boolean) {}
}

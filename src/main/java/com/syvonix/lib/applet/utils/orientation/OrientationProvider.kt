package com.syvonix.lib.applet.utils.orientation

import com.syvonix.lib.applet.page.KeyboardHeightObserver

/** Tells its observers of the activity's orientation and keyboard changes. */
interface OrientationProvider {

    fun addObserver(observer: KeyboardHeightObserver)

    fun removeObserver(observer: KeyboardHeightObserver)

    fun getRotation(): Int
}

package com.syvonix.lib.applet.page

import android.app.Activity
import com.syvonix.lib.applet.utils.KeyboardUtils

object FullscreenHelper {

    /** Opens the soft keyboard for the view of [activity] that has focus. */
    fun showSoftInput(activity: Activity) {
        activity.currentFocus?.let { KeyboardUtils.showSoftInput(it) }
    }
}

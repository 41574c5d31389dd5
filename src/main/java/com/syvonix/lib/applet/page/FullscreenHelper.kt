package com.syvonix.lib.applet.page

import android.app.Activity
import android.view.WindowManager
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.fullScreenOnBySystemUiFlags
import com.syvonix.lib.applet.utils.KeyboardUtils

object FullscreenHelper {

    /** Opens the soft keyboard for the view of [activity] that has focus. */
    fun showSoftInput(activity: Activity) {
        activity.currentFocus?.let { KeyboardUtils.showSoftInput(it) }
    }

    /** Hides the status and navigation bars, as a web page's video asks; the caller keeps what to restore. */
    @JvmStatic
    fun enterFullscreen(activity: Activity, host: Host) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity.window.fullScreenOnBySystemUiFlags(hideNavigation = true)
    }

    @JvmStatic
    fun exitFullscreen(activity: Activity, host: Host) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

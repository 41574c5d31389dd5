package com.syvonix.lib.applet.page

import android.app.Activity
import android.view.WindowManager
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.fullScreenOnBySystemUiFlags

/** Puts an applet's window in and out of full screen, as a web page's video asks. */
object FullscreenHelper {

    /** Hides the status and navigation bars; the caller keeps what to restore. */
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

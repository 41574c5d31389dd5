/*
 * Extends Launcher to record a "start" trace entry on launch and adds a helper that logs the
 * applet launch start and done timings.
 */
package com.syvonix.lib.applet.main.launch

import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.main.launch.Launcher
import com.syvonix.lib.applet.feature.favorite.FavoriteManager

abstract class AbstractAppletLauncher constructor(
    host: Host
) : Launcher(host) {

    override fun onLaunch() {
        super.onLaunch()
        host.tracer.record("start", startTime = appInfo.startTime, flush = false)
    }

    fun recordLaunchMetrics() {
        appletStore.record("launch_applet_start", startTime = appInfo.launchTime)
        appletStore.record("launch_applet_done")
        // Runs after both store records and hands the host to the favorites manager.
        FavoriteManager.getInstance().launchApplet(host)
    }

}

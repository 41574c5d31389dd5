package com.syvonix.lib.applet.main.host

import com.syvonix.lib.applet.client.FinAppInfo

/** What an applet runs with now: the params it was started with and its packages. */
class RuntimeInfo(private val host: Host) {

    val startParams: FinAppInfo.StartParams?
        get() = host.finAppInfo.startParams

    /** The host's package manager, as [AppContext.packageManager]. */
    val packageManager: AppContext.PackageManager
        get() = host.getAppContext().packageManager
}

package com.syvonix.lib.applet.main.host

import com.syvonix.lib.applet.client.FinAppInfo

/** What an applet runs with now: the params it was started with and its packages. */
class RuntimeInfo(private val host: Host) {

    val startParams: FinAppInfo.StartParams?
        get() = host.finAppInfo.startParams

    val packageManager = AppletPackageManager()
}

/** The applet's packages as the host runs them. */
class AppletPackageManager {

    /** The JS engine the applet's packages are set to run on ("j2v8", "webview"); null where they name none. */
    @Volatile
    var engine: String? = null

    fun engineSetting(): String? = engine
}

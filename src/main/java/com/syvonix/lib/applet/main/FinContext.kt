package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.main.host.Host

/** What the SDK's own screens read of a running applet: its info and its app config. */
class FinContext(private val host: Host) {

    val finAppInfo: FinAppInfo get() = host.finAppInfo

    val appConfig: AppConfig? get() = host.appConfig
}

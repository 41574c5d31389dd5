package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.main.host.AppHost

/** What a JS bridge reaches of the home activity it runs in: its applet's host. */
class HomeDelegate private constructor(val activity: FinAppHomeActivity) {

    val appHost: AppHost get() = activity.getAppHost()

    companion object {
        @JvmStatic
        fun create(activity: FinAppHomeActivity): HomeDelegate = HomeDelegate(activity)
    }
}

package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.client.FinAppConfig

/** The status bar settings of the applet's config, for windows that are no applet page (dialogs). */
object StatusBarConfigHolder {

    @JvmStatic
    fun getConfig(): FinAppConfig.UIConfig? =
        if (FinAppEnv.isAppletProcess) FinAppEnv.finAppConfig.uiConfig else null
}

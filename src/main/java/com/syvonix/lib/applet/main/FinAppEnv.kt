package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.client.FinAppConfig

/**
 * The applet side's setup: the config the home activity was started with.
 */
object FinAppEnv {

    lateinit var finAppConfig: FinAppConfig
        private set

    /** True once an applet has been set up here. */
    @get:JvmName("appletProcess")
    val isAppletProcess: Boolean
        get() = ::finAppConfig.isInitialized

    @JvmStatic
    fun isAppletProcess(): Boolean = isAppletProcess

    @JvmStatic
    fun setup(finAppConfig: FinAppConfig, useCache: Boolean) {
        this.finAppConfig = finAppConfig
    }
}

package com.syvonix.lib.applet.main

import android.app.Activity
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

    private val finContexts = LinkedHashMap<String, FinContext>()

    /** Keeps the running applet's context under its id; the latest is the default. */
    @JvmStatic
    @Synchronized
    fun putFinContext(appId: String, finContext: FinContext) {
        finContexts.remove(appId)
        finContexts[appId] = finContext
    }

    @Synchronized
    fun getFinContext(appId: String): FinContext? = finContexts[appId]

    @Synchronized
    fun getFinContext(): FinContext? = finContexts.values.lastOrNull()

    /** The activity the applet [appId] runs in. */
    fun getAppletActivity(appId: String): Activity? = getFinContext(appId)?.activity

    @JvmStatic
    fun setup(finAppConfig: FinAppConfig, useCache: Boolean) {
        this.finAppConfig = finAppConfig
    }
}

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

    private val activities = HashMap<String, java.lang.ref.WeakReference<android.app.Activity>>()

    /** The running applet's activity, kept while it lives. */
    @Synchronized
    fun onActivityCreate(appId: String, activity: android.app.Activity) {
        activities[appId] = java.lang.ref.WeakReference(activity)
    }

    @Synchronized
    fun onActivityResume(appId: String, activity: android.app.Activity) = onActivityCreate(appId, activity)

    @Synchronized
    fun onActivityDestroy(appId: String, activity: android.app.Activity) {
        if (activities[appId]?.get() === activity) activities.remove(appId)
    }

    @JvmStatic
    @Synchronized
    fun getAppletActivity(appId: String): android.app.Activity? = activities[appId]?.get()

    @JvmStatic
    fun setup(finAppConfig: FinAppConfig, useCache: Boolean) {
        this.finAppConfig = finAppConfig
    }
}

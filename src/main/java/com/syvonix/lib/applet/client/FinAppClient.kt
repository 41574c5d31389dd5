package com.syvonix.lib.applet.client

import android.app.Application
import com.syvonix.lib.applet.sdk.api.IAppletToolManager

/**
 * The host app's side of the SDK: set up once with the app and its config.
 */
object FinAppClient {

    @JvmStatic
    lateinit var application: Application
        private set

    @JvmStatic
    var finAppConfig: FinAppConfig? = null
        private set

    /** The host app's own APIs for the applets' service side and for their web pages. */
    val extensionApiManager = ExtensionApiManager()

    val extensionWebApiManager = ExtensionApiManager()

    val appletApiManager = AppletApiManager()

    /** Records the applets' console lines and events. */
    val appletToolManager: IAppletToolManager = AppletToolManager()

    @JvmStatic
    fun init(application: Application, finAppConfig: FinAppConfig) {
        this.application = application
        this.finAppConfig = finAppConfig
    }
}

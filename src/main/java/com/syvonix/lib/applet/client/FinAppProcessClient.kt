package com.syvonix.lib.applet.client

import android.app.Activity
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.sdk.api.CapsuleHandler

/** The applet side's settings that the host app hands in. */
object FinAppProcessClient {

    /** The host app's handler of the capsule's buttons; null keeps the SDK's own behaviour. */
    @JvmStatic
    var capsuleHandler: CapsuleHandler? = null

    /** The activity of the applet that runs here latest, while it lives. */
    @JvmStatic
    fun getAppletProcessActivity(): Activity? =
        FinAppEnv.getFinContext()?.let { FinAppEnv.getAppletActivity(it.finAppInfo.appId) }
}

/*
 * Default hook that supplies no gray version configs and returns null for every appId.
 */
package com.syvonix.lib.applet.sdk.api

import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig

open class AppletGrayVersionHandler {
    open fun getGrayAppletVersionConfigs(appId: String): List<GrayAppletVersionConfig>? {
        return null
    }
}

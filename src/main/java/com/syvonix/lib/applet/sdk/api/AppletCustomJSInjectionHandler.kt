/*
 * Overridable hook whose default supplies no JS content list and returns null for every applet.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo

open class AppletCustomJSInjectionHandler {
    open fun getJSContentList(context: Context, appInfo: FinAppInfo): List<String>? {
        return null
    }
}

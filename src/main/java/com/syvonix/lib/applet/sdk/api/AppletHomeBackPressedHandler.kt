/*
 * Back-press hook whose default returns false for every applet.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context

open class AppletHomeBackPressedHandler {
    open fun onAppletHomeBackPressed(context: Context, appId: String): Boolean {
        return false
    }
}

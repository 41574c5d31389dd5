/*
 * Long-press hooks for media and text; both defaults return false, so overrides decide per appId
 * what to return.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.sdk.model.FinMediaInfo

open class AppletInteractionHandler {
    open fun mediaLongPressed(context: Context, appId: String, mediaInfo: FinMediaInfo): Boolean {
        return false
    }

    open fun textLongPressed(context: Context, appId: String, text: String): Boolean {
        return false
    }
}

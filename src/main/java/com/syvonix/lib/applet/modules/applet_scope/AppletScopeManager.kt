package com.syvonix.lib.applet.modules.applet_scope

import com.syvonix.lib.applet.utils.HashUtils

/**
 * Keeps what an applet's user allowed it; its files are named per applet and user.
 */
class AppletScopeManager {

    companion object {
        /** The applet's local storage file for a user. */
        @JvmStatic
        fun getLocalPreferenceName(appId: String, userId: String): String = "fin_applet_storage_${appId}_$userId"

        /** The same file under a name that the ids' characters cannot break. */
        @JvmStatic
        fun getLocalMD5PreferenceName(appId: String, userId: String): String =
            HashUtils.hash(getLocalPreferenceName(appId, userId))
    }
}

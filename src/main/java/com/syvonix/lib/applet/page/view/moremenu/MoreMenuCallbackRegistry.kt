package com.syvonix.lib.applet.page.view.moremenu

import callbacks.MoreMenuItemCallback

/** The host app's callbacks for its more-menu items, by the id a page hands back with the item's tap. */
object MoreMenuCallbackRegistry {

    @JvmStatic
    val callbacks: MutableMap<String, MoreMenuItemCallback> = java.util.concurrent.ConcurrentHashMap()
}

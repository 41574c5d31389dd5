/*
 * Orientation observer tied to an AppHost: on lifecycle onCreate it subscribes itself to the
 * host's page events, whose handler does nothing here and stays open for subclasses to override.
 */
package com.syvonix.lib.applet.orientation

import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.page.PageViewImpl

open class AppHostObserver(private val appHost: AppHost) : OrientationObserver(appHost.activity), Host.PageListener {

    override fun onCreate() {
        appHost.addPageListener(this)
    }

    override fun onPageEvent(name: String?, appPage: PageViewImpl) {
        // do nothing
    }
}

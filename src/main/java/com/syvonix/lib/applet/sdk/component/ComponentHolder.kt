/*
 * Holds a component's view and reaches the ComponentHost inside it through the hostContainer view,
 * to pass on destroy and activity results.
 */
package com.syvonix.lib.applet.sdk.component

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.host.ComponentHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.isFinishingOrDestroyed

/**
 * 联动组件的容器
 */
class ComponentHolder(
    val view: View,
    val appRunId: String?
) {

    /**
     * Returns null if no view has that id or its host is not a ComponentHost.
     */
    private fun findHost(): ComponentHost? {
        return view.findViewById<Host.HostContainerView>(R.id.hostContainer)?.host as? ComponentHost
    }

    fun destroy() {
        val host = findHost()
        if (host != null) {
            // If the activity is finishing or destroyed, this returns at once, leaving the host in
            // place and the view in its parent.
            if (host.activity.isFinishingOrDestroyed()) return

            host.onDestroy()
            host.removeHostView()
        }
        (view.parent as? ViewGroup)?.removeView(view)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing when no host is found.
        findHost()?.onActivityResult(requestCode, resultCode, data)
    }
}

/*
 * Contract for a JS bridge that sends through JSBridgeSender and also exposes its container,
 * visibility control, preparation and start.
 */
package com.syvonix.lib.applet.main.jsbridge

import android.view.ViewGroup
import com.syvonix.lib.applet.service.JSBridgeSender
import k9.l_2

interface JsBridge : JSBridgeSender {

    fun setVisible(visible: Boolean, callback: l_2)

    fun isVisible(): Boolean

    fun getContainer(): ViewGroup

    fun prepare()

    fun start()

}

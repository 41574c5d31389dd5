/*
 * Base class for a native view embedded in an applet page. The host builds, updates and destroys
 * the view through these hooks and exchanges named events with the page's JS service. Subclasses
 * only have to implement createXComponent. The other hooks default to removing the view from its
 * parent or to logging. The lateinit fields host, xParams and xComponentView must be set before
 * sendEventToXComponent, updateXComponentViewLayout or registry removal run. Otherwise Kotlin
 * throws UninitializedPropertyAccessException.
 */
package com.syvonix.lib.applet.page.components.embed.xcomponent

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import callbacks.ConfirmCallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.DensityUtils
import com.syvonix.lib.applet.modules.log.FLog
import org.json.JSONObject

@Keep
abstract class AppletXComponentHandler {
    companion object {
        private const val TAG = "AppletXComponentHandler"
    }

    @JvmSynthetic
    internal lateinit var host: Host
    lateinit var xParams: XComponentParams
        internal set
    lateinit var xComponentView: View
        internal set

    /**
     * The registry creates handlers with Class.forName(...).newInstance(), so subclasses need a
     * public no-argument constructor.
     */
    constructor()

    abstract fun createXComponent(xParams: XComponentParams, activity: Activity): View

    /**
     * This does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    open fun destroyXComponent(xParams: XComponentParams, activity: Activity, xComponent: View) {
        (xComponent.parent as? ViewGroup)?.removeView(xComponent)
    }

    open fun updateXComponent(xParams: XComponentParams, activity: Activity, xComponent: View) {
        FLog.d(TAG, "updateXComponent: xParams = $xParams")
    }

    open fun receiveXComponentEvent(
        eventName: String, data: JSONObject, id: String, callback: ConfirmCallback
    ) {
        FLog.d(TAG, "receiveXComponentEvent: eventName = $eventName, data = $data, id = $id")
    }

    /**
     * The event is wrapped as {"eventName", "params", "id"} and forwarded through host under the
     * name "onXComponentEvent".
     */
    fun sendEventToXComponent(eventName: String, params: JSONObject, id: String) {
        FLog.d(TAG, "sendEventToXComponent: eventName = $eventName, params = $params, id = $id")
        val data = JSONObject()
        data.put("eventName", eventName)
        data.put("params", params)
        data.put("id", id)
        host.sendToServiceJSBridge("onXComponentEvent", data.toString())
    }

    /**
     * Applies the new width/height to the view's layout params, only when either one changed.
     */
    @JvmSynthetic
    internal fun updateXComponentViewLayout(newXParams: XComponentParams) {
        val layoutParams = xComponentView.layoutParams
        var changed = false
        // Each size is compared with the stored xParams, which this method never replaces. Later
        // calls keep comparing against the old size unless the caller updates xParams.
        if (xParams.style.width != newXParams.style.width) {
            val width = DensityUtils.dpToPx(xComponentView, newXParams.style.width)
            layoutParams.width = width
            changed = true
        }
        if (xParams.style.height != newXParams.style.height) {
            val height = DensityUtils.dpToPx(xComponentView, newXParams.style.height)
            layoutParams.height = height
            changed = true
        }
        if (changed) {
            FLog.d(TAG, "updateXComponentViewLayout: newXParams = $newXParams")
            // Reassigning layoutParams makes the view lay out again, so it is skipped when neither
            // size changed.
            xComponentView.layoutParams = layoutParams
        }
    }
}

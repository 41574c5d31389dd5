package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/**
 * A native view a page inserts (camera, live player, live pusher, or one the host app names by type):
 * it makes the view, updates it, runs the page's tasks on it and tells the page its events.
 */
interface INativeView {

    /** Sends an event of the view to the page. */
    interface EventChannel {
        fun send(eventName: String, detail: Map<String, Any?>)
    }

    /** The answer of a task; it may be given more than once. */
    interface ICallback {
        fun onSuccess(data: Map<String, Any?>)

        fun onFail(data: Map<String, Any?>)
    }

    fun onCreateView(context: Context, params: ShowNativeViewParams, eventChannel: EventChannel): View

    fun onUpdateView(context: Context, params: ShowNativeViewParams, view: View)

    fun onInvokeNativeViewTask(
        context: Context,
        invokeNativeViewTaskParams: InvokeNativeViewTaskParams,
        nativeView: View,
        callback: ICallback
    )

    fun onDestroyView(context: Context, nativeViewId: String, view: View)
}

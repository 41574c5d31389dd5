/*
 * Manages native Android views placed over an applet page, keyed by the nativeViewId from JSON
 * requests. Showing builds a NativeViewContainer, positions it inside nativeLayout, creates the
 * INativeView that fills it and records both in two maps. Updating, invoking tasks and hiding look
 * those maps up by id and pass the container's first child back to the same INativeView. Results
 * go back through pageCore.invokeCallback with a callbackId, or through an ICallback. Events a
 * view raises reach the page through pageCore.sendEvent.
 */
package com.syvonix.lib.applet.nativeview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.livepusher.CameraNativeView
import com.syvonix.lib.applet.livepusher.LivePlayerNativeView
import com.syvonix.lib.applet.livepusher.LivePusherNativeView
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.model.HideNativeViewParams
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.NativeViewEvent
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.dip2px
import com.syvonix.lib.applet.modules.ext.isNotEmpty
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.widget.NativeViewContainer
import com.google.gson.JsonObject
import org.json.JSONObject

class NativeViewManager(
    private val context: Context,
    private val pageCore: PageCore,
    private val nativeLayout: FrameLayout
) {

    private val host = pageCore.host

    /**
     * Both maps are keyed by nativeViewId. A container can exist without an entry in nativeViews
     * when no INativeView was created for its type.
     */
    private val containers = mutableMapOf<String, NativeViewContainer>()
    private val nativeViews = mutableMapOf<String, INativeView>()

    /**
     * Forwards a task to the view registered under the id. If the JSON does not parse, or the id
     * has no container, view or child, nothing runs and no callback is sent.
     */
    fun b(param: String, callbackId: String) {
        FLog.d("NativeView", "invokeNativeViewTask $param, $callbackId")
        val p = try {
            gSon.fromJson(param, InvokeNativeViewTaskParams::class.java)
        } catch (e: Exception) {
            return
        }
        containers[p.nativeViewId]?.let { container ->
            nativeViews[p.nativeViewId]?.let { nativeView ->
                container.getChildAt(0)?.let {
                    //此处允许返回多次
                    nativeView.onInvokeNativeViewTask(
                        context,
                        p,
                        it,
                        object : INativeView.ICallback {
                            override fun onFail(data: Map<String, Any?>) {
                                pageCore.invokeCallback(
                                    callbackId,
                                    gSon.toJson(data.toMutableMap().also {
                                        // Any errMsg key the view put in data is overwritten, so
                                        // {"code":1} is returned as
                                        // {"code":1,"errMsg":"invokeNativeViewTask:fail"}. The
                                        // view may call back several times with the same
                                        // callbackId.
                                        it["errMsg"] = "invokeNativeViewTask:fail" }))
                            }

                            override fun onSuccess(data: Map<String, Any?>) {
                                pageCore.invokeCallback(
                                    callbackId,
                                    gSon.toJson(data.toMutableMap().also {
                                        it["errMsg"] = "invokeNativeViewTask:ok" }))
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Class loading errors for a host-registered type are not caught here and reach the caller.
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    fun c(param: String, callbackId: String) {
        FLog.d("NativeView", "showNativeView $param, $callbackId")
        val p = try {
            gSon.fromJson(param, ShowNativeViewParams::class.java)
        } catch (e: Exception) {
            return
        }
        val container = NativeViewContainer(context)
        // style, width and height are required, and a missing one throws a NullPointerException. A
        // null top or left falls back to 0f, so top = null and left = 12 give margins of
        // dip2px(0f) and dip2px(12f).
        val style = p.style!!
        container.layoutParams = FrameLayout.LayoutParams(
            context.dip2px(style.width!!),
            context.dip2px(style.height!!),
        ).apply {
            topMargin = context.dip2px(style.top ?: 0f)
            leftMargin = context.dip2px(style.left ?: 0f)
        }
        // The id is also stored as the view tag, so the container can be found inside the layout
        // tree.
        container.tag = p.nativeViewId
        nativeLayout.visibility = View.VISIBLE

        // Built-in types are matched first. Any other type is resolved through the host below.
        var nativeView: INativeView? = when (p.type) {
            "camera" -> {
                CameraNativeView(host)
            }
            "live-player" -> {
                LivePlayerNativeView(host)
            }
            "live-pusher" -> {
                LivePusherNativeView(host)
            }
            else -> {
                null
            }
        }

        if (nativeView == null) {
            // Custom native views registered on the host, keyed by type, as class names
            val className = host.getNativeViewClassNames()?.get(p.type)
            if (className.isNotEmpty()) {
                val objClass = Class.forName(className)
                try {
                    // The constructor that takes a Host is tried first. Any failure is swallowed
                    // so that the no-argument constructor can be tried next.
                    nativeView = objClass.getConstructor(Host::class.java).newInstance(pageCore.host) as INativeView
                } catch (e: Exception) {
                }
                // If the no-argument attempt fails, its exception propagates.
                nativeView = nativeView ?: (objClass.newInstance() as INativeView)
            }
        }
        // If no view could be created, the container is still attached and the ok callback is
        // still sent, but the container stays empty.
        nativeView?.let {
            nativeViews[p.nativeViewId] = it
            container.addView(it.onCreateView(context, p, object : INativeView.EventChannel {
                override fun send(eventName: String, detail: Map<String, Any?>) {
                    //发送 nativeView 事件
                    pageCore.sendEvent("custom_event_onNativeViewTask", gSon.toJson(NativeViewEvent(eventName, p.nativeViewId, detail)))
                }
            }), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        nativeLayout.addView(container)
        // A repeated id replaces the earlier map entries, while the earlier container remains a
        // child of nativeLayout.
        containers[p.nativeViewId] = container
        pageCore.invokeCallback(callbackId, JsonObject().apply {
            addProperty("nativeViewId", p.nativeViewId)
            addProperty("errMsg", "showNativeView:ok")
        }.toString())
    }

    fun d(param: String, callbackId: String) {
        FLog.d("NativeView", "updateNativeView $param, $callbackId")
        val p = try {
            gSon.fromJson(param, ShowNativeViewParams::class.java)
        } catch (e: Exception) {
            return
        }
        // Unknown ids get no callback. Only non-null style fields change, so a style with just a
        // width resizes the container and keeps its height and margins.
        containers[p.nativeViewId]?.let { container ->
            p.style?.let { style ->
                val params = container.layoutParams as FrameLayout.LayoutParams
                style.width?.let {
                    params.width = context.dip2px(it)
                }
                style.height?.let {
                    params.height = context.dip2px(it)
                }
                style.top?.let {
                    params.topMargin = context.dip2px(it)
                }
                style.left?.let {
                    params.leftMargin = context.dip2px(it)
                }
                // Changing the LayoutParams fields in place does not relayout on its own, so
                // requestLayout is needed for the new size and margins to take effect.
                container.requestLayout()
            }
            // The view's own update runs after the container has been resized.
            nativeViews[p.nativeViewId]?.let { nativeView ->
                container.getChildAt(0)?.let {
                    nativeView.onUpdateView(context, p, it)
                }
            }
            pageCore.invokeCallback(callbackId, JsonObject().apply {
                addProperty("nativeViewId", p.nativeViewId)
                addProperty("errMsg", "updateNativeView:ok")
            }.toString())
        }
    }

    /**
     * Tears down in order: the view gets onDestroyView while its child is still attached, then
     * both map entries are dropped and the container is detached. For a container with no view,
     * only the container is removed.
     */
    fun a(param: String, callbackId: String) {
        FLog.d("NativeView", "hideNativeView $param, $callbackId")
        val p = try {
            gSon.fromJson(param, HideNativeViewParams::class.java)
        } catch (e: Exception) {
            return
        }
        containers[p.nativeViewId]?.let { container ->
            nativeViews[p.nativeViewId]?.let { nativeView ->
                container.getChildAt(0)?.let {
                    nativeView.onDestroyView(context, p.nativeViewId, it)
                }
                nativeViews.remove(p.nativeViewId)
            }
            containers.remove(p.nativeViewId)
            nativeLayout.removeView(container)

            pageCore.invokeCallback(callbackId, JsonObject().apply {
                addProperty("nativeViewId", p.nativeViewId)
                addProperty("errMsg", "hideNativeView:ok")
            }.toString())
        }
    }

    /**
     * Does the same lookup as b but reports results through an ICallback. No errMsg is added and
     * nothing goes through pageCore. Parse failures and unknown ids return silently.
     */
    fun a(param: String, callback: ICallback) {
        FLog.d("NativeView", "invokeNativeViewTask $param")
        val p = try {
            gSon.fromJson(param, InvokeNativeViewTaskParams::class.java)
        } catch (e: Exception) {
            return
        }
        containers[p.nativeViewId]?.let { container ->
            nativeViews[p.nativeViewId]?.let { nativeView ->
                container.getChildAt(0)?.let {
                    //此处允许返回多次
                    nativeView.onInvokeNativeViewTask(
                        context,
                        p,
                        it,
                        JsonCallbackAdapter(callback)
                    )
                }
            }
        }
    }

    companion object {

        /**
         * Converts each result map into an org.json JSONObject before passing it to the wrapped
         * ICallback. Data keys pass through unchanged.
         */
        private class JsonCallbackAdapter(private val callback: ICallback) : INativeView.ICallback {

            override fun onFail(data: Map<String, Any?>) {
                callback.onFail(JSONObject(data))
            }

            override fun onSuccess(data: Map<String, Any?>) {
                callback.onSuccess(JSONObject(data))
            }
        }
    }
}

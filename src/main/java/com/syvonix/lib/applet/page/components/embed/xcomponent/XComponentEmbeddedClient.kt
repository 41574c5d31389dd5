/*
 * Hosts a view made by an AppletXComponentHandler inside an embedded widget. Construction parses
 * the widget's "data" param into XComponentParams. A UI-thread block then creates the handler
 * through the page's manager, builds its view and registers it by component id. The view is placed
 * in a FrameLayout container that is added to the page's xComponentContainer, and an event
 * carrying the view id is published. Touches are sent to the container, and embedded draws paint
 * the container onto the widget canvas. Surface destruction unregisters the handler, and onDestroy
 * detaches the draw listener and the container.
 */
package com.syvonix.lib.applet.page.components.embed.xcomponent

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.syvonix.lib.applet.modules.ext.DensityUtils
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.widget.embed.EmbeddedClient2
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget
import org.json.JSONObject

/**
 * 处理xcomponent组件
 */
internal class XComponentEmbeddedClient(pageCore: PageCore, params: Map<String, String>, widget: IEmbeddedWidget) : EmbeddedClient2(pageCore, params, widget) {
    /**
     * Holds the component view; it is both the touch target and what onDraw renders into the
     * widget canvas.
     */
    private val container: FrameLayout by lazy {
        FrameLayout(pageCore.activity)
    }

    /**
     * Stays null when data is missing, blank or rejected by fromJson, so getComponentId returns
     * null and onSurfaceDestroyed skips unregistering.
     */
    private var params: XComponentParams? = null
    private val manager = pageCore.getAppletXComponentManager()
    private var handler: AppletXComponentHandler? = null
    /**
     * Kept together with drawListenerView so onDestroy can remove the listener from the same
     * view's observer.
     */
    private var drawListener: ViewTreeObserver.OnDrawListener? = null
    private var drawListenerView: View? = null

    init {
        initXComponent()
    }

    private fun initXComponent() {
        try {
            val data = getWidgetParams()["data"]
            FLog.d("XComponentEmbeddedClient", "init data: $data")
            if (data.isNullOrBlank()) return
            // params is assigned before the UI block is posted, so the params!! inside it holds.
            params = XComponentParams.fromJson(data, getPageCore().host.finAppInfo, getPageCore().path) ?: return

            getActivity().runOnUiThread {
                handler = manager?.createHandler(getPageCore().host.finAppConfig.appletXComponentHandlerClass)
                val xComponentView = handler?.let {
                    it.host = getPageCore().host
                    it.xParams = params!!
                    it.xComponentView = it.createXComponent(
                            it.xParams,
                            getActivity()
                    )
                    manager?.registerHandler(
                            it.xParams.xComponentId,
                            it
                    )
                    it.xComponentView
                } ?: return@runOnUiThread

                // A view may have only one parent, so addView below would throw if the old parent
                // kept it.
                if (xComponentView.parent != null) {
                    FLog.e("XComponentEmbeddedClient", "xComponent already has a parent, removing it from the old parent")
                    (xComponentView.parent as? ViewGroup)?.removeView(xComponentView)
                }

                val observer = xComponentView.viewTreeObserver
                drawListenerView = xComponentView
                // The drawn flag alternates, so refreshSurface runs on every other draw pass: one
                // pass refreshes and sets the flag, the next only clears it.
                drawListener = object : ViewTreeObserver.OnDrawListener {
                    @Volatile
                    var drawn = false
                    override fun onDraw() {
                        if (drawn) {
                            drawn = false
                            return
                        }
                        refreshSurface()
                        drawn = true
                    }
                }
                observer?.addOnDrawListener(drawListener!!)
                // Width and height come from the style and pass through DensityUtils.toPx with the
                // activity.
                val layoutParams = FrameLayout.LayoutParams(
                        DensityUtils.toPx(getActivity(), handler!!.xParams.style.width),
                        DensityUtils.toPx(getActivity(), handler!!.xParams.style.height))
                container.addView(xComponentView, layoutParams)

                getPageCore().xComponentContainer?.addView(container)
                sendEventToView(handler!!.xParams?.xComponentId)
            }
        } catch (e: Exception) {
            FLog.e("XComponentEmbeddedClient", "init error: ${e.message}")
        }
    }

    override fun onSurfaceCreated(surface: Surface?) {
        super.onSurfaceCreated(surface)
        // 延迟刷新一次绘制
        getMainHandler().postDelayed({
            refreshSurface()
        }, 100)
    }

    override fun onSurfaceDestroyed(surface: Surface?) {
        super.onSurfaceDestroyed(surface)
        // Only the handler registration is dropped here; the container stays attached until
        // onDestroy.
        params?.xComponentId?.let {
            manager?.removeHandler(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getActivity().runOnUiThread {
            drawListener?.let { l ->
                drawListenerView?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnDrawListener(l)
            }
            drawListener = null
            drawListenerView = null
            (container.parent as? ViewGroup)?.removeView(container)
        }
    }

    override fun getComponentId(): String? {
        return params?.xComponentId
    }

    private fun sendEventToView(viewId: String?) {
        getPageCore().publishEvent(
                EmbeddedManager.getEventName(viewId),
                JSONObject()
                        .put("viewId", viewId).toString()
        )
    }

    override fun onTouch(event: MotionEvent): Boolean {
        return container.dispatchTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas, surface: Surface?) {
        // Clears the canvas to transparent first, so pixels from the previous frame do not show
        // through the container's drawing.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR)
        container.draw(canvas)
    }

}

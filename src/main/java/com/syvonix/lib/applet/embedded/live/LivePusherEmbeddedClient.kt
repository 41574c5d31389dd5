/*
 * Hosts a live-pusher native view inside a same-layer embedded widget and hands that view the
 * widget's drawing surface. On construction it parses the "data" parameter as JSON view
 * parameters. Then, on the UI thread, it publishes a "showLivePusher" event to the page web view
 * and looks up the matching view in the page's live-pusher container by native view id. The
 * renderer view and the surface arrive independently, so applySurface runs after each one and
 * attaches the surface only once both are set.
 */
package com.syvonix.lib.applet.embedded.live

import android.graphics.Rect
import android.view.Surface
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.components.embedded.EmbeddedClient
import com.syvonix.lib.applet.interfaces.IRendererView
import com.syvonix.lib.applet.media.video.livepusher.LivePusherContainer
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget

class LivePusherEmbeddedClient(
        pageCore: PageCore,
        params: Map<String, String>,
        widget: IEmbeddedWidget
) : EmbeddedClient(pageCore, params, widget) {

    /**
     * Resolved from the page core on first use, which happens inside the UI-thread block of
     * initLivePusher.
     */
    private val livePusherContainer: LivePusherContainer by lazy { pageCore.livePusherContainer }

    private var viewParams: ShowNativeViewParams? = null
    private var rendererView: IRendererView? = null

    private var surface: Surface? = null

    init {
        initLivePusher()
    }

    private fun initLivePusher() {
        FLog.d(TAG, "initLivePusher   params=${params} ")
        val data = params["data"]
        if (data.isNullOrBlank()) {
            return
        }
        // A parse failure returns early and leaves viewParams null, so no event is published and
        // getViewId returns null.
        viewParams = try {
             gSon.fromJson(data, ShowNativeViewParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // Set before serializing so the published event JSON carries the same-layer flag.
        viewParams?.isSameLayer = true

        pageCore.activity.runOnUiThread {
            val webView = pageCore.pageWebView
            pageCore.publishEvent(webView, "showLivePusher", gSon.toJson(viewParams), null)

            val showNativeViewParams = viewParams
            if (showNativeViewParams != null) {
                // If no view is registered under this id, or the view is not an IRendererView, the
                // error below is logged and the surface is never attached.
                val renderView = livePusherContainer.livePusherViews[showNativeViewParams.nativeViewId]
                if (renderView != null && renderView is IRendererView) {
                    rendererView = renderView
                    applySurface(false)
                } else {
                    FLog.e(TAG, "live-pusher  view no implement IRendererView .")
                }
            }
        }
    }


    override fun getViewId(): String? {
        return viewParams?.nativeViewId
    }

    override fun onRectChanged(rect: Rect?) {
        super.onRectChanged(rect)
        FLog.d(TAG, "onRectChanged  rectWidth=${rect?.width()} ;rectHeight=${rect?.height()}")

    }

    override fun onSurfaceCreated(surface: Surface?) {
        super.onSurfaceCreated(surface)
        if (surface == null) {
            return
        }
        this.surface = surface
        // If the renderer view has not been found yet, applySurface returns, and the later lookup
        // in initLivePusher attaches this stored surface instead.
        pageCore.activity.runOnUiThread { applySurface(false) }
    }

    override fun onSurfaceDestroyed(surface: Surface?) {
        super.onSurfaceDestroyed(surface)
        if (surface == null) {
            return
        }
        pageCore.activity.runOnUiThread {
            // Destroys the surface passed here, and forgets it only if it is still the stored one.
            if (this.surface === surface) {
                this.surface = null
            }
            rendererView?.destroySurface(surface)
        }
    }

    private fun applySurface(destroy: Boolean) {
        val rendererView = this.rendererView ?: return
        val surface = this.surface ?: return
        if (destroy) {
            rendererView.destroySurface(surface)
        } else {
            rendererView.setSurface(surface)
        }
    }

    companion object {
        private const val TAG = "LivePusherEmbeddedClient"
    }
}

/*
 * Links a live-player element on the web page to a native renderer view by giving that view the
 * embedded widget's Surface. When it is built, the client parses the "data" param and marks it as
 * same-layer. On the UI thread it then publishes "showLivePlayer" to the page web view and looks
 * up the renderer by native view id. The renderer lookup and surface creation can finish in either
 * order. applySurface does nothing until both are set, so whichever comes second binds them.
 */
package com.syvonix.lib.applet.embedded.live

import android.graphics.Rect
import android.view.Surface
import com.syvonix.lib.applet.interfaces.IRendererView
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.components.embedded.EmbeddedClient
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget

class LivePlayerEmbeddedClient(
    pageCore: PageCore,
    params: Map<String, String>,
    widget: IEmbeddedWidget
) : EmbeddedClient(pageCore, params, widget) {

    /**
     * Lazy, so the page's container is only read when initLivePlayer first needs it.
     */
    private val livePlayerContainer by lazy {
        pageCore.livePlayerContainer
    }

    /**
     * Stays null if the "data" param is missing, blank or fails to parse, and getNativeViewId then
     * returns null.
     */
    private var nativeViewParams: ShowNativeViewParams? = null

    private var rendererView: IRendererView? = null

    private var surface: Surface? = null


    override fun getNativeViewId(): String? {
        return nativeViewParams?.nativeViewId
    }


    /**
     * This block comes after the field declarations, so their null initializers run first and
     * cannot overwrite what initLivePlayer sets.
     */
    init {
        this.initLivePlayer()
    }

    private fun initLivePlayer() {
        FLog.d(TAG, "initLivePlayer   params=$params ")
        val paramsData = params["data"] ?: return
        if (paramsData.isBlank()) return
        nativeViewParams = try {
            gSon.fromJson(paramsData, ShowNativeViewParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // This is set before the params are serialized below, so the published event carries it.
        nativeViewParams?.isSameLayer = true
        pageCore.activity.runOnUiThread {
            val pageWebView = pageCore.pageWebView

            pageCore.publishEvent(pageWebView, "showLivePlayer", gSon.toJson(nativeViewParams), null)
            nativeViewParams?.let {
                val rendererViewObj =
                    livePlayerContainer.livePlayerViews[it.nativeViewId]
                // The renderer is found only if the container already holds a view under this id
                // when the lookup runs. Otherwise an error is logged and rendererView stays null,
                // so later surfaces are stored but not applied.
                if (rendererViewObj != null && rendererViewObj is IRendererView) {
                    this.rendererView = rendererViewObj
                    applySurface(false)
                } else {
                    FLog.e(TAG, "live-player  view no implement IRendererView .")
                }

            }

        }

    }

    override fun onRectChanged(rect: Rect?) {
        super.onRectChanged(rect)
        FLog.d(TAG, "onRectChanged  rectWidth=${rect?.width()} ;rectHeight=${rect?.height()}")
    }

    override fun onSurfaceCreated(surface: Surface?) {
        super.onSurfaceCreated(surface)
        // Null surfaces are ignored, so any surface stored earlier is kept.
        if (surface == null) return
        this.surface = surface
        pageCore.activity.runOnUiThread {
            applySurface(false)
        }
    }

    override fun onSurfaceDestroyed(surface: Surface?) {
        super.onSurfaceDestroyed(surface)
        if (surface == null) return
        // Releases the surface passed here, and forgets it only if it is still the stored one.
        pageCore.activity.runOnUiThread {
            if (this.surface === surface) {
                this.surface = null
            }
            rendererView?.destroySurface(surface)
        }

    }

    /**
     * Does nothing unless both a renderer and a surface are known. isRelease picks between
     * destroying and setting the surface on the renderer.
     */
    private fun applySurface(isRelease: Boolean) {
        val renderView = rendererView ?: return
        val surface = this.surface ?: return
        if (isRelease) {
            renderView.destroySurface(surface)
        } else {
            renderView.setSurface(surface)
        }
    }

    companion object {
        private const val TAG = "LivePlayerEmbeddedClient"
    }
}

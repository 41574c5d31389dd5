package com.syvonix.lib.applet.page.widget.embed

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.view.MotionEvent
import android.view.Surface
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.utils.MainThreadHandler
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient

/**
 * The client of a component the page's web view lays in its own layer and that draws itself: each refresh
 * draws it ([onDraw]) on the surface the web view hands over; touches go to [onTouch].
 */
abstract class EmbeddedClient2(
    private val core: PageCore,
    private val widgetParams: Map<String, String>,
    private val widget: IEmbeddedWidget
) : IEmbeddedWidgetClient {

    private var surface: Surface? = null

    fun getPageCore(): PageCore = core

    /** The component's attributes, its settings as JSON under "data". */
    fun getWidgetParams(): Map<String, String> = widgetParams

    fun getActivity(): Activity = core.activity

    fun getMainHandler(): Handler = MainThreadHandler.get()

    /** The id the component is known by on the page, if any. */
    open fun getComponentId(): String? = null

    abstract fun onTouch(event: MotionEvent): Boolean

    abstract fun onDraw(canvas: Canvas, surface: Surface?)

    /** Draws the component on its surface, where it has one. */
    fun refreshSurface() {
        val target = surface?.takeIf { it.isValid } ?: return
        val canvas = target.lockCanvas(null)
        try {
            onDraw(canvas, target)
        } finally {
            target.unlockCanvasAndPost(canvas)
        }
    }

    override fun onSurfaceCreated(surface: Surface?) {
        this.surface = surface
    }

    override fun onSurfaceDestroyed(surface: Surface?) {
        this.surface = null
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean = event != null && onTouch(event)

    override fun onRectChanged(rect: Rect?) {}

    override fun onVisibilityChanged(visible: Boolean) {}

    override fun onDestroy() {}

    override fun onActive() {}

    override fun onDeactive() {}

    override fun onRequestRedraw() = refreshSurface()
}

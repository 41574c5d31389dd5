package com.syvonix.lib.applet.page.widget.embed

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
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
 * draws it ([onDraw], by default [drawFrame]) on the surface the web view hands over, first once the new
 * surface is ready ([pollUntilReady]); touches go to [onTouch] (by default [dispatchTouch]).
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

    /** The id of the component's view on the page, if any. */
    open fun getViewId(): String? = null

    /** Routes a touch to the component, then draws it anew: the touch may have changed it. */
    open fun onTouch(event: MotionEvent): Boolean = dispatchTouch(event).also { refreshSurface() }

    /** Whether the component took the touch; by default none. */
    open fun dispatchTouch(event: MotionEvent): Boolean = false

    open fun onDraw(canvas: Canvas, surface: Surface?) = drawFrame(canvas, surface)

    /** Draws the component on [canvas] (its [surface]'s); by default nothing: the surface is cleared. */
    open fun drawFrame(canvas: Canvas, surface: Surface?) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /** Waits (on the main thread) until the component can draw on its new surface, then [release]s it; by default at once. */
    open fun pollUntilReady() = release()

    /** Lets the component's frame out on its surface. */
    open fun release() = refreshSurface()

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
        getMainHandler().post { pollUntilReady() }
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

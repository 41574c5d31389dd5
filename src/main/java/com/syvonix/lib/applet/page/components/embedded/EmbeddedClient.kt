package com.syvonix.lib.applet.page.components.embedded

import android.graphics.Rect
import android.view.MotionEvent
import android.view.Surface
import com.syvonix.lib.applet.page.PageCore
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient

/**
 * The client of one component that the page's web view lays in its own layer ([widget]): the web view
 * hands it the component's surface, place (in dp), touches and lifecycle. [params] are the component's
 * attributes, its settings as JSON under "data".
 */
abstract class EmbeddedClient(
    protected val pageCore: PageCore,
    protected val params: Map<String, String>,
    protected val widget: IEmbeddedWidget
) : IEmbeddedWidgetClient {

    /** The id of the native view the component stands for (live player, pusher), if any. */
    open fun getNativeViewId(): String? = null

    /** The id of the component's view on the page, if any. */
    open fun getViewId(): String? = null

    override fun onSurfaceCreated(surface: Surface?) {}

    override fun onSurfaceDestroyed(surface: Surface?) {}

    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    override fun onRectChanged(rect: Rect?) {}

    override fun onVisibilityChanged(visible: Boolean) {}

    override fun onDestroy() {}

    override fun onActive() {}

    override fun onDeactive() {}

    override fun onRequestRedraw() {}
}

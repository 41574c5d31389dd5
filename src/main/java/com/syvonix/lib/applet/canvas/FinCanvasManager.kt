package com.syvonix.lib.applet.canvas

import android.app.Activity
import com.syvonix.lib.applet.canvas.core.CanvasHolder
import java.util.WeakHashMap

/** An applet activity's canvases that live outside its pages' views (offscreen canvases), by canvas id. */
class FinCanvasManager private constructor(private val activity: Activity) {

    private val canvases = HashMap<String, CanvasHolder>()

    fun getCanvas(canvasId: String): CanvasHolder? = canvases[canvasId]

    /** Pages may use the new 2D canvas: the SDK draws it natively (page/components/canvas/_2d). */
    fun isNewCanvasSupported(): Boolean = true

    fun createOffscreenCanvas(canvasId: String, width: Int, height: Int) {
        canvases[canvasId] = CanvasHolder(activity, canvasId, width, height)
    }

    companion object {
        private val instances = WeakHashMap<Activity, FinCanvasManager>()

        @JvmStatic
        @Synchronized
        fun getInstance(activity: Activity): FinCanvasManager = instances.getOrPut(activity) { FinCanvasManager(activity) }
    }
}

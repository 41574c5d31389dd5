package com.syvonix.lib.applet.page.components.canvas._2d.step

import android.graphics.Canvas
import com.syvonix.lib.applet.page.components.canvas._2d.MyPaint
import org.json.JSONArray

/** What one drawing call does: made once, prepared and drawn on each pass, recycled when dropped. */
interface OnDrawAction {
    fun onCreate(paint: MyPaint)
    fun onPrepare(paint: MyPaint)
    fun onDraw(canvas: Canvas, paint: MyPaint)
    fun onRecycle()
}

/** One step of a canvas's drawing, named after the call that made it. */
open class DrawStep(private val action: OnDrawAction?) {
    var name: String = ""

    open fun draw(canvas: Canvas, paint: MyPaint) {
        action?.onPrepare(paint)
        action?.onDraw(canvas, paint)
    }

    open fun recycle() {
        action?.onRecycle()
    }
}

/** Steps drawn together, in order, as one (a path's calls and its fill or stroke). */
class DrawStepGroup(val steps: List<DrawStep>) : DrawStep(null) {
    override fun draw(canvas: Canvas, paint: MyPaint) = steps.forEach { it.draw(canvas, paint) }

    override fun recycle() = steps.forEach { it.recycle() }
}

/** Makes the step of a call from its method name and arguments. */
fun interface OnDrawActionFactory {
    fun create(method: String, data: JSONArray): DrawStep
}

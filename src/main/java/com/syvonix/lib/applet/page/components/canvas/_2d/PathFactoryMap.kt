/*
 * Maps each path-building call name to a factory whose step edits the path that context.thePath
 * passes to it, using the call's JSON argument array. Missing or non-numeric arguments read as 0.
 * The arc step turns radian angles into the degrees Android's Path uses and picks the sign of the
 * sweep from the direction flag.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Path
import android.graphics.RectF
import com.syvonix.lib.applet.page.components.canvas._2d.step.OnDrawActionFactory
import org.json.JSONArray
import kotlin.math.abs

/**
 * The calls that build a path (inside fillPath, strokePath and clipPath), each a step on the context's path.
 */
internal class PathFactoryMap(val context: Canvas2DContext) : () -> Map<String, OnDrawActionFactory> {

    /**
     * build receives the call's data array together with the path that context.thePath hands to
     * its callback.
     */
    private fun pathStep(build: (Path, JSONArray) -> Unit) = context.factory { _, data ->
        context.thePath { _, _, path -> build(path, data) }
    }

    /**
     * Reads argument i as a Float, with 0 for a missing or non-numeric value, so moveTo with [5]
     * moves to (5, 0).
     */
    private fun JSONArray.f(i: Int) = optDouble(i, 0.0).toFloat()

    override fun invoke() = mapOf(
        "beginPath" to pathStep { path, _ -> path.reset() },
        "closePath" to pathStep { path, _ -> path.close() },
        "moveTo" to pathStep { path, d -> path.moveTo(d.f(0), d.f(1)) },
        "lineTo" to pathStep { path, d -> path.lineTo(d.f(0), d.f(1)) },
        "rect" to pathStep { path, d -> path.addRect(d.f(0), d.f(1), d.f(0) + d.f(2), d.f(1) + d.f(3), Path.Direction.CW) },
        "quadraticCurveTo" to pathStep { path, d -> path.quadTo(d.f(0), d.f(1), d.f(2), d.f(3)) },
        "bezierCurveTo" to pathStep { path, d -> path.cubicTo(d.f(0), d.f(1), d.f(2), d.f(3), d.f(4), d.f(5)) },
        "arc" to pathStep { path, d ->
            // [x, y, r, startAngle, endAngle, counterclockwise], angles in radians
            val r = d.f(2)
            // The circle's bounding square has side 2r and is centred on (x, y).
            val oval = RectF(d.f(0) - r, d.f(1) - r, d.f(0) + r, d.f(1) + r)
            val start = Math.toDegrees(d.optDouble(3, 0.0)).toFloat()
            // The sweep is the end angle minus the start angle, in degrees: a start of 0 and an
            // end of π/2 give a start of 0 and a sweep of 90.
            var sweep = Math.toDegrees(d.optDouble(4, 0.0) - d.optDouble(3, 0.0)).toFloat()
            val counterclockwise = d.optBoolean(5)
            // A sweep of a full turn or more is added as a closed oval in the requested direction.
            if (abs(sweep) >= 360f) {
                path.addOval(oval, if (counterclockwise) Path.Direction.CCW else Path.Direction.CW)
            } else {
                // The sweep's sign is shifted by a turn to match the direction: clockwise from π/2
                // to 0 gives -90, which becomes 270, while counterclockwise with +90 becomes -270.
                if (!counterclockwise && sweep < 0) sweep += 360f
                if (counterclockwise && sweep > 0) sweep -= 360f
                // With forceMoveTo false, a line joins the current point to the arc's start.
                path.arcTo(oval, start, sweep, false)
            }
        }
    )
}

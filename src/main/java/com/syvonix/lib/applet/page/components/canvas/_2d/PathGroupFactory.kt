/*
 * Turns one JSON array of path commands into a single named DrawStepGroup. The commands are parsed
 * into steps, and extra steps are added around them. A path reset goes first unless the first step
 * is beginPath. A pixel-scale matrix step goes in front if any step is a state step. A final step
 * restores the matrix from the last saved state, strokes the built path and clears that state.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Matrix
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStepGroup
import org.json.JSONArray

internal class PathGroupFactory(private val pathFactoryMap: PathFactoryMap) :
    (String, JSONArray) -> DrawStepGroup {
    override fun invoke(method: String, data: JSONArray): DrawStepGroup {
        val actions = pathFactoryMap.context.parse(data).toMutableList()
        // With no parsed steps, nothing is added and the group stays empty.
        if (actions.isNotEmpty()) {
            if (actions[0].name != "beginPath") {
                actions.add(0, pathFactoryMap.context.thePath { _, _, path ->
                    path.reset()
                })
            }
            // This is inserted at index 0 after the reset, so it runs before the reset step.
            if (pathFactoryMap.context.hasAction(actions, "state")) {
                // 如果path中有state的设置，则在path渲染开始前保存之前设置的matrix，并重置为标准的px matrix
                actions.add(0, Canvas2DContext.CreateExtraAction.builder { Matrix() }
                    .onDraw { canvas, _, value ->
                        // 保存现有的matrix
                        canvas.getMatrix(value)
                        // 重置matrix，应用px scale
                        value.reset()
                        // With xScale 2 and yScale 2, the point (10,5) maps to (20,10).
                        value.postScale(pathFactoryMap.context.xScale, pathFactoryMap.context.yScale)
                        canvas.matrix = value
                    }.createStep(pathFactoryMap.context))
            }
            // Appended last, so the stroke runs after every path command has added to the path.
            actions.add(pathFactoryMap.context.thePath { canvas, paint, path ->
                // 恢复matrix
                pathFactoryMap.context.onDrawStates.lastState?.let {
                    val mat = it.matrix
                    canvas.getMatrix(mat)
                    mat.reset()
                    mat.postScale(
                        pathFactoryMap.context.xScale * it.scaleX,
                        pathFactoryMap.context.yScale * it.scaleY
                    )
                    mat.postSkew(it.skewX, it.skewY)
                    // The post calls apply in order, so the translation is multiplied by the
                    // context scale only: translateX 10 with xScale 3 shifts 30 pixels.
                    mat.postTranslate(
                        pathFactoryMap.context.xScale * it.translateX,
                        pathFactoryMap.context.yScale * it.translateY
                    )
                    canvas.matrix = mat
                }
                // The path is stroked, not filled, under the matrix set just above.
                canvas.drawPath(path, paint.toStrokePaint())
                // 使用完毕清空
                pathFactoryMap.context.onDrawStates.lastState = null
            })
        }
        // The group's name is set to the method name.
        return DrawStepGroup(actions).apply {
            name = method
        }
    }
}

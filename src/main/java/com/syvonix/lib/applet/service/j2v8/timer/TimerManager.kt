/*
 * Keeps ScheduledTask objects by id in a SparseArray and runs them on one shared java.util.Timer,
 * created on first use, either once or at a fixed rate. cancelTask stops and forgets one task,
 * while cancelAll stops the whole timer and empties the map.
 */
package com.syvonix.lib.applet.service.j2v8.timer

import android.util.SparseArray
import java.util.Timer

internal class TimerManager {
    private val timer by lazy { Timer() }
    private val timerTasks by lazy { SparseArray<ScheduledTask>() }

    fun scheduleRepeating(timerTask: ScheduledTask) {
        // The task is stored before scheduling, so it is still in the map if scheduling throws.
        timerTasks.put(timerTask.id, timerTask)
        try {
            timer.scheduleAtFixedRate(timerTask, timerTask.delay, timerTask.period)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun scheduleOnce(timerTask: ScheduledTask) {
        timerTasks.put(timerTask.id, timerTask)
        try {
            timer.schedule(timerTask, timerTask.delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cancelTask(id: Int) {
        // Cancelling an id that is not present does nothing.
        timerTasks[id]?.cancel()
        timerTasks.remove(id)
    }

    fun cancelAll() {
        timer.cancel()
        timerTasks.clear()
    }
}

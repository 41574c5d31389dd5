/*
 * A TimerTask that carries an id, kind, delay and period, and passes itself to its callback each
 * time it fires.
 */
package com.syvonix.lib.applet.service.j2v8.timer

import java.util.TimerTask

internal class ScheduledTask(
        val id: Int,
        val kind: Int,
        val delay: Long,
        val period: Long,
        private val callback: (ScheduledTask) -> Unit) : TimerTask() {

    override fun run() {
        callback(this)
    }
}

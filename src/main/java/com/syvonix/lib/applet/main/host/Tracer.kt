package com.syvonix.lib.applet.main.host

import com.syvonix.lib.applet.sdk.model.Performance

/**
 * The steps of an applet's launch, each timed from its start, as the SDK's own performance entries
 * of the host; a record that does not flush waits for the next one that does.
 */
class Tracer(private val host: Host) {

    private val pending = ArrayList<Performance>()

    fun record(name: String, startTime: Long = System.currentTimeMillis(), flush: Boolean = true) {
        val now = System.currentTimeMillis()
        val entries = synchronized(pending) {
            pending += Performance(ENTRY_TYPE, name, startTime, now - startTime, isInnerEntry = true)
            if (!flush) return
            pending.toList().also { pending.clear() }
        }
        entries.forEach { host.appContext.getPerformanceManager().addPerformance(it) }
    }

    companion object {
        const val ENTRY_TYPE = "launch"
    }
}

/*
 * Keeps a bounded history of performance entries for one applet host, measures timed events by
 * pairing a start entry with its end entry, and forwards chosen entries to the service-side JS
 * bridge. traceEventStart parks entries in pendingTraces. traceEventEnd finds the matching start,
 * rewrites the end entry's timing and then passes it to addPerformance, just like a direct entry.
 * addPerformance trims the buffer under a lock, appends the entry, passes it to the log delegate
 * and then to notifyPerformanceObserver. That observer step filters on the flag and entry types
 * set by enablePerformanceObserver.
 */
package com.syvonix.lib.applet.performance

import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.log_delegate.LogDelegateManager
import com.syvonix.lib.applet.sdk.api.IAppletPerformanceManager
import com.syvonix.lib.applet.sdk.model.Performance
import java.util.concurrent.CopyOnWriteArrayList

internal class PerformanceManagerImpl(private val host: Host) : IAppletPerformanceManager {

    companion object {
        private const val TAG = "PerformanceManagerImpl"

        /**
         * Cap on the number of non-inner entries kept in performanceBuffer, used until
         * setPerformanceBufferSize replaces it.
         */
        private const val DEFAULT_BUFFER_SIZE = 30
    }

    private var performanceObserverEnabled = false
    /**
     * A null or empty list lets every entry type through to the observer.
     */
    private var observerEntryTypes: List<String>? = null

    private val performanceBuffer = CopyOnWriteArrayList<Performance>()

    /**
     * Start entries waiting for their end event, matched on entry type, name and optional tag.
     */
    private val pendingTraces = CopyOnWriteArrayList<Performance>()

    private var bufferSize = DEFAULT_BUFFER_SIZE

    override fun addPerformance(performance: Performance) {
        val lazyLoadTimeInfo = performance.lazyLoadTime?.let { " lazyLoadTime:${it.toLong()}" } ?: ""
        FLog.d(TAG, "addPerformance: ${performance.entryType} ${performance.name} ${performance.duration}$lazyLoadTimeInfo")
        synchronized(performanceBuffer) {
            // Only a non-inner arrival evicts anything, so inner entries are appended without
            // trimming and do not count toward bufferSize.
            if (performanceBuffer.isNotEmpty() && !performance.isInnerEntry) {
                // Drops the oldest entries until fewer than bufferSize non-inner entries remain
                fun trimBuffer(count: Int) {
                    // Each call removes the head of the buffer, and only a removed non-inner entry
                    // lowers the count, so inner entries at the front are dropped along the way.
                    // With a bufferSize of zero or below the whole buffer is cleared.
                    if (performanceBuffer.isNotEmpty() && count >= bufferSize) {
                        if (!performanceBuffer.removeAt(0).isInnerEntry) {
                            trimBuffer(count - 1)
                        } else {
                            trimBuffer(count)
                        }
                    }
                }
                // Example: bufferSize 30 with 30 non-inner entries gives count 30, so entries are
                // removed until 29 remain, and the new one brings it back to 30.
                val count = performanceBuffer.count { !it.isInnerEntry }
                trimBuffer(count)
            }
            performanceBuffer.add(performance)
        }
        LogDelegateManager.addPerformanceLog(host.finAppInfo, performance)
        notifyPerformanceObserver(performance)
    }

    override fun enablePerformanceObserver(enable: Boolean, entryTypes: List<String>) {
        this.performanceObserverEnabled = enable
        this.observerEntryTypes = entryTypes
    }

    /**
     * Returns a snapshot copy, so callers cannot change the buffer.
     */
    override fun getPerformanceList(): List<Performance> {
        return performanceBuffer.toList()
    }

    override fun setPerformanceBufferSize(bufferSize: Int) {
        this.bufferSize = bufferSize
    }

    override fun traceEventEnd(performance: Performance) {
        // The first matching start wins. An end entry without a tag matches a start with any tag.
        val pending =
            pendingTraces.firstOrNull {
                it.entryType == performance.entryType &&
                        it.name == performance.name &&
                        (performance.tag == null || it.tag == performance.tag)
            }
        if (pending != null) {
            // Until this point the end entry's startTime holds the end timestamp. For example, a
            // start at 1000 and an end at 1250 give a duration of 250 and a startTime of 1000. A
            // missing time counts as 0.
            performance.duration = (performance.startTime ?: 0) - (pending.startTime ?: 0)
            performance.startTime = pending.startTime
            if (performance.entryType == "navigation" && performance.name == "route") {
                performance.referrerPageId = pending.referrerPageId
                performance.referrerPath = pending.referrerPath
            }
            pendingTraces.remove(pending)
        }
        val lazyLoadTimeInfo = performance.lazyLoadTime?.let { " lazyLoadTime:${it.toLong()}" } ?: ""
        FLog.d(TAG, "trace event end: ${performance.entryType} ${performance.name} ${performance.duration}$lazyLoadTimeInfo")
        addPerformance(performance)
    }

    override fun traceEventStart(performance: Performance) {
        FLog.d(TAG, "trace event start: ${performance.entryType} ${performance.name} ${performance.startTime}")
        pendingTraces.add(performance)
    }

    private fun notifyPerformanceObserver(performance: Performance) {
        if (!performanceObserverEnabled) {
            return
        }
        if (performance.isInnerEntry) {
            return
        }
        val entryTypes = observerEntryTypes
        if (!entryTypes.isNullOrEmpty() && !entryTypes.contains(performance.entryType)) {
            return
        }
        // Each notification wraps the single entry in a one-element data array.
        host.sendToServiceJSBridge(
            "onPerformanceObserver",
            "{\"data\":[${gSon.toJson(performance)}]}"
        )
    }
}

// Stand-in for New Relic's ApplicationStateMonitor (com.newrelic.agent:android-agent): counts started activities, reports nothing.
package com.newrelic.agent.android.background

import java.util.concurrent.atomic.AtomicInteger

class ApplicationStateMonitor private constructor() {
    private val started = AtomicInteger()

    fun activityStarted() {
        started.incrementAndGet()
    }

    fun activityStopped() {
        started.decrementAndGet()
    }

    companion object {
        private val instance = ApplicationStateMonitor()

        @JvmStatic
        fun getInstance() = instance
    }
}

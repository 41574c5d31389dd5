// Stand-in for New Relic's TraceFieldInterface (com.newrelic.agent:android-agent).
package com.newrelic.agent.android.api.v2

import com.newrelic.agent.android.tracing.Trace

interface TraceFieldInterface {
    fun _nr_setTrace(trace: Trace)
}

// Stand-in for New Relic's Trace (com.newrelic.agent:android-agent): no agent runs, so no trace is ever handed out.
package com.newrelic.agent.android.tracing

class Trace

// Stand-in for New Relic's @Instrumented (com.newrelic.agent:android-agent): marks a class the agent's build plugin rewrote.
package com.newrelic.agent.android.instrumentation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class Instrumented

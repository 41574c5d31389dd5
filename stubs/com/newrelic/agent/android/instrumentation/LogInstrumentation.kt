// Stand-in for New Relic's LogInstrumentation (com.newrelic.agent:android-agent): the android.util.Log calls themselves.
package com.newrelic.agent.android.instrumentation

import android.util.Log

object LogInstrumentation {
    @JvmStatic
    fun v(tag: String?, msg: String): Int = Log.v(tag, msg)

    @JvmStatic
    fun i(tag: String?, msg: String): Int = Log.i(tag, msg)

    @JvmStatic
    fun e(tag: String?, msg: String): Int = Log.e(tag, msg)
}

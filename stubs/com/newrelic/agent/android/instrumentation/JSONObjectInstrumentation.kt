// Stand-in for New Relic's JSONObjectInstrumentation (com.newrelic.agent:android-agent): the JSONObject call itself, untimed.
package com.newrelic.agent.android.instrumentation

import org.json.JSONObject

object JSONObjectInstrumentation {
    @JvmStatic
    fun toString(json: JSONObject): String = json.toString()
}

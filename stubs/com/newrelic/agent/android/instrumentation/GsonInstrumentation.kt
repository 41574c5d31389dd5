// Stand-in for New Relic's GsonInstrumentation (com.newrelic.agent:android-agent): the Gson calls themselves, untimed.
package com.newrelic.agent.android.instrumentation

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonInstrumentation {
    @JvmStatic
    fun toJson(gson: Gson, src: Any?): String = gson.toJson(src)

    @JvmStatic
    fun toJson(gson: Gson, src: Any?, typeOfSrc: Type): String = gson.toJson(src, typeOfSrc)

    @JvmStatic
    fun <T> fromJson(gson: Gson, json: String?, classOfT: Class<T>): T = gson.fromJson(json, classOfT)

    @JvmStatic
    fun <T> fromJson(gson: Gson, json: String?, typeOfT: Type): T = gson.fromJson(json, typeOfT)
}

/*
 * Registers only PerformanceApi on a fresh ApisManager over the test host. Calls go through
 * invokeAsync and invokeSync, and the answers are collected in one Answers object. Observer
 * notifications are read from what the host sent under onPerformanceObserver.
 */
package com.syvonix.lib.applet

import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.performance.PerformanceApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Entries a page adds are buffered (bounded), queried by name and type, and observed by type; inner ones stay hidden. */
@RunWith(RobolectricTestRunner::class)
class PerformanceApiTest {

    @Test
    fun entriesAreBufferedQueriedAndObserved() {
        val host = TestHost()
        val apis = ApisManager().apply { add(PerformanceApi(host)) }
        val answers = Answers()
        fun entry(type: String, name: String, inner: Boolean = false) =
            """{"entryType":"$type","name":"$name","startTime":1000,"duration":25,"isInnerEntry":$inner}"""
        // Calls the query synchronously and returns the entry names in buffer order.
        fun names(query: String) = JSONObject(apis.invokeSync("getPerformanceEntries", query)!!).getJSONArray("data")
            .let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }

        // The observer watches only render entries.
        apis.invokeAsync("enablePerformanceObserver", """{"enable":true,"entryTypes":["render"]}""", answers)
        // The buffer keeps 3 entries. Of the five added, the inner one is dropped, leaving first,
        // eval, route, last; the oldest, first, is then evicted.
        apis.invokeAsync("setPerformanceBufferSize", """{"size":3}""", answers)
        apis.invokeAsync("addPerformance", """{"performances":[${entry("render", "first")},${entry("script", "eval")},
            ${entry("render", "inner", true)},${entry("navigation", "route")},${entry("render", "last")}]}""", answers)
        // A non-array performances value is the one call that fails.
        apis.invokeAsync("addPerformance", """{"performances":"none"}""", answers)

        assertEquals(listOf("eval", "route", "last"), names("{}"))
        // "first" was evicted, so only "last" remains among render entries.
        assertEquals(listOf("last"), names("""{"entryType":"render"}"""))
        // The observer heard both non-inner render entries, including "first", which the buffer no
        // longer holds.
        assertEquals(listOf("first", "last"), host.sent.filter { it.first == "onPerformanceObserver" }
            .map { it.second.getJSONArray("data").getJSONObject(0).getString("name") })
        // The observer, buffer-size and first add calls succeed.
        assertEquals(3, answers.ok.size)
        assertEquals(1, answers.failed.size)
    }
}

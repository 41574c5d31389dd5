/*
 * Sends events with JSON parameters to an ApisManager holding a StorageModule and a RestartApi,
 * each built on a TestHost. Results are read from an Answers collector, from the host's recorded
 * restarts and from invokeSync. The first test checks routing and error messages. The second
 * checks that a stored value outlives its manager and host, while a host made with "other" sees no
 * keys.
 */
package com.syvonix.lib.applet

import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.restart.RestartApi
import com.syvonix.lib.applet.api.storage.StorageModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A page's call (event, JSON params) reaches its API and the answer comes back; storage outlives its host. */
@RunWith(RobolectricTestRunner::class)
class ApiDispatchTest {

    private fun apis(host: TestHost) = ApisManager().apply { add(StorageModule(host)); add(RestartApi(host)) }

    @Test
    fun aCallReachesItsApiAndAnUnknownEventIsNotSupported() {
        val host = TestHost()
        val apis = apis(host)
        val answers = Answers()

        apis.invokeAsync("setStorage", """{"key":"city","data":"Riyadh"}""", answers)
        apis.invokeAsync("restartMiniProgram", """{"path":"pages/cart/cart?id=7"}""", answers)
        // An empty object has no path, and that gives the first failure below.
        apis.invokeAsync("restartMiniProgram", """{}""", answers)
        apis.invokeAsync("noSuchApi", "{}", answers)

        assertEquals(2, answers.ok.size)
        // The query after ? is split from the path, so "pages/cart/cart?id=7" is recorded as the
        // page and "id=7".
        assertEquals(listOf(listOf("pages/cart/cart", "id=7")), host.restarts)
        assertEquals("restartMiniProgram:fail fail invalid path", answers.failed[0]!!.getString("errMsg"))
        assertEquals("noSuchApi:fail The api(noSuchApi) not supported", answers.failed[1]!!.getString("errMsg"))
        assertEquals("Riyadh", JSONObject(apis.invokeSync("getStorageSync", """{"key":"city"}""")!!).getString("data"))
    }

    @Test
    fun storageSetGetRemovePersistsAcrossAHostRelaunch() {
        apis(TestHost()).invokeAsync("setStorage", """{"key":"cart","data":"3"}""", Answers())

        val relaunched = apis(TestHost())
        val answers = Answers()
        relaunched.invokeAsync("getStorage", """{"key":"cart"}""", answers)
        relaunched.invokeAsync("removeStorage", """{"key":"cart"}""", answers)
        relaunched.invokeAsync("getStorage", """{"key":"cart"}""", answers)
        // A blank key fails as empty: the second failure, after the getStorage on the removed key.
        relaunched.invokeAsync("setStorage", """{"key":" ","data":"x"}""", answers)

        assertEquals(listOf("3", "3"), answers.ok.map { it!!.getString("data") })
        assertEquals(2, answers.failed.size)
        assertEquals("key is empty", answers.failed[1]!!.getString("errMsg"))
        assertEquals(0, JSONObject(apis(TestHost("other")).invokeSync("getStorageInfoSync", "{}")!!).getJSONArray("keys").length())
    }
}

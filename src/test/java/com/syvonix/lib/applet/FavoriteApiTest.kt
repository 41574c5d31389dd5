/*
 * Checks the favourite-applet API against a local store server by listing, deleting, listing again
 * and deleting the same applet a second time. Each request goes through a local helper that waits
 * for one more answer before returning, so the answers arrive in call order. The three successes
 * are destructured in that order, and the single failure is read from the failed list.
 */
package com.syvonix.lib.applet

import backend.Backend
import com.syvonix.lib.applet.api.handlers.FavoriteApi
import com.syvonix.lib.applet.client.FinStoreConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil

/** The user's favourite applets come from the store server, and one deleted there is gone from the list. */
@RunWith(RobolectricTestRunner::class)
class FavoriteApiTest {
    private val backend = Backend().start()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun listAndDeleteFavourites() {
        val host = TestHost(userId = "1001").apply { finAppInfo.finStoreConfig = FinStoreConfig(apiServer = backend.url) }
        val api = FavoriteApi(host)
        val answers = Answers()
        // The helper counts the answers already received before invoking, so the wait ends on this
        // call's answer and not an earlier one; without the wait, the next call could start before
        // this answer lands.
        fun call(event: String, param: JSONObject) {
            val count = answers.ok.size + answers.failed.size
            api.invoke(event, param, answers)
            awaitUntil { answers.ok.size + answers.failed.size > count }
        }

        call("favoriteAppletGetList", JSONObject())
        call("favoriteAppletDelete", JSONObject().put("appId", "fresh-deals"))
        call("favoriteAppletGetList", JSONObject().put("pageNo", 1).put("pageSize", 5))
        // Deleting the same appId a second time is expected to fail, which gives the one entry in
        // answers.failed.
        call("favoriteAppletDelete", JSONObject().put("appId", "fresh-deals"))

        // Destructuring takes the first three successes in call order (list, delete, list); fewer
        // than three would throw here.
        val (before, deleted, after) = answers.ok
        val list = before!!.getJSONObject("data").getJSONArray("list")
        assertEquals(listOf(2, "recipes", "fresh-deals"),
            listOf(before.getJSONObject("data").getInt("total"), list.getJSONObject(0).getString("appId"), list.getJSONObject(1).getString("appId")))
        // The successful delete answers with no result object, so its entry is null.
        assertEquals(null, deleted)
        // The first list showed two favourites; after one delete the total is 2 - 1 = 1.
        assertEquals(1, after!!.getJSONObject("data").getInt("total"))
        assertEquals("favoriteAppletDelete:fail Not a favourite", answers.failed.single()!!.getString("errMsg"))
    }
}

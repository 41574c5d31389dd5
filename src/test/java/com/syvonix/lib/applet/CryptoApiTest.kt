/*
 * Tests CryptoApi against a local Backend whose user keys live for 1000 ms and expire quickly.
 * latestKey counts the ok answers, invokes getLatestUserKey, waits for one more, and returns it.
 * Two calls in a row must return the same key; after the expiry a call returns version 2.
 * sm4Encrypt's result must decode back to the plain text with SmCryptoUtil, and a missing
 * plainText must fail.
 */
package com.syvonix.lib.applet

import backend.Backend
import com.syvonix.lib.applet.api.crypto.CryptoApi
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.utils.SmCryptoUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil

/** The user's crypto key comes from the store server and is reused until it expires; sm4Encrypt encrypts with SM4. */
@RunWith(RobolectricTestRunner::class)
class CryptoApiTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own backend and the After
     * method stops it.
     */
    private val backend = Backend().start().apply { userKeyLifetimeMs = 1_000 }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theKeyIsCachedUntilItsExpiry() {
        // apiServer points the host's store config at the local backend.
        val host = TestHost().apply { finAppInfo.finStoreConfig = FinStoreConfig(apiServer = backend.url) }
        val api = CryptoApi(host)
        val answers = Answers()
        fun latestKey(): JSONObject {
            // The count is taken before the call, so the wait ends on this call's answer even
            // though answers keep growing.
            val count = answers.ok.size
            api.invoke("getLatestUserKey", JSONObject(), answers)
            awaitUntil { answers.ok.size > count }
            return answers.ok.last()!!
        }

        val first = latestKey()
        assertEquals(first.toString(), latestKey().toString())
        // Sleeps until 50 ms past the first key's expireTime, about one second given the 1000 ms
        // lifetime.
        Thread.sleep(first.getLong("expireTime") - System.currentTimeMillis() + 50)
        assertEquals(listOf(1L, 2L), listOf(first.getLong("version"), latestKey().getLong("version")))

        api.invoke("sm4Encrypt", JSONObject().put("plainText", "966501234567"), answers)
        api.invoke("sm4Encrypt", JSONObject(), answers)
        // The ok answer is from the first sm4Encrypt call; the second call, without plainText,
        // only adds to failed.
        assertEquals("966501234567", SmCryptoUtil.getInstance().decodeContentBySM(answers.ok.last()!!.getString("result")))
        assertEquals("plainText is empty", answers.failed.single()!!.getString("errMsg"))
    }
}

/*
 * Drives the replacement-window alert for order O2 against a local backend. The backend is started
 * and set as the staging base URL when the test object is built, so the lazily built
 * ReplacementApi reaches that same backend. The user must be signed in and saved through
 * LocaleProvider before the first api call. The alert is opened twice: once with an end time a few
 * minutes ahead, and once with the order's current end time. Each time the test checks the message
 * and where the button leads; the second time it also checks that the backend's end time grew by
 * fifteen minutes.
 */
package com.norlaria.nanamarket.replacements

import android.content.Intent
import android.widget.TextView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.replacements.view.AlertReplacementsEndsActivity
import com.norlaria.nanamarket.replacements.view.OrderReplacementActivity
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.ReplacementApi
import testing.awaitUntil

/** The alert that the replacement window is ending: choose now, or extend a window that is over. */
@RunWith(RobolectricTestRunner::class)
class AlertReplacementsEndsTest {
    /**
     * Doing this before any activity or Retrofit client is built is what points every request in
     * the test at this backend.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    /**
     * Built on first use, which in the test comes after the user model holding the token has been
     * saved.
     */
    private val api by lazy {
        NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase()).create(ReplacementApi::class.java)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Builds the alert with the order id, payload type and end time as extras and runs it through
     * setup. It then flushes pending bindings so the message text is set before it is read.
     */
    private fun alert(type: String, endTime: Long) = Robolectric.buildActivity(AlertReplacementsEndsActivity::class.java,
        Intent().putExtra("ORDER_ID", "O2").putExtra("NOTIFICATION_PAYLOAD", type).putExtra("NOIFICATION_END_TIME", endTime))
        .setup().get().apply { binding.executePendingBindings() }

    @Test
    fun theEndingWindowOpensTheReplacementsAndAnEndedOneIsExtended() {
        val mobile = "966501234567"
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = token))
        val end = api.getReplacementOrder("O2").execute().body()!!.data!!.endTime

        // The extra 30 seconds keep the remaining time above five minutes while the test runs, and
        // the message is expected to read as 5 min.
        val ending = alert("order_product_replacement", System.currentTimeMillis() + 5 * 60_000 + 30_000)
        assertEquals("Only 5 min left to choose the replacements of order O2", ending.findViewById<TextView>(R.id.version).text.toString())
        ending.findViewById<android.view.View>(R.id.extend_button).performClick()
        assertEquals(OrderReplacementActivity::class.java.name, shadowOf(ending).nextStartedActivity.component!!.className)
        assertTrue(ending.isFinishing)

        // Passing the order's own end time as the alert's end makes this the case where the window
        // is over.
        val ended = alert("order_product_replacement_expired", end)
        assertEquals("The time to choose replacements is over for order O2", ended.findViewById<TextView>(R.id.version).text.toString())
        ended.findViewById<android.view.View>(R.id.extend_button).performClick()
        // The extension is applied off the test thread, so the end time is polled until it grows.
        // Only then is its exact value checked: 15 * 60_000 ms is fifteen minutes past the old
        // end.
        awaitUntil { api.getReplacementOrder("O2").execute().body()!!.data!!.endTime > end }
        assertEquals(end + 15 * 60_000, api.getReplacementOrder("O2").execute().body()!!.data!!.endTime)
    }
}

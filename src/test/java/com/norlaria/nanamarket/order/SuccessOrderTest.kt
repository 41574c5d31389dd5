/*
 * A single Robolectric test of the order-placed screen for a signed-in user, run against a
 * backend. The order arrives as a JSON string in the "order" extra. The test checks the dialog the
 * screen adds by tag, and the intent its details button starts.
 */
package com.norlaria.nanamarket.order

import android.content.Intent
import backend.Backend
import com.norlaria.nanamarket.R
import dialog.CompleteRegistrationDialogFragment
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
import testing.awaitOnMainLooper

/** The order-placed screen: a user without a name is asked to complete the registration; its buttons open the order's details. */
@RunWith(RobolectricTestRunner::class)
class SuccessOrderTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun thePlacedOrderOpensItsDetailsAndAsksToCompleteTheRegistration() {
        val mobile = "966509990001"
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        // The user model carries only a mobile, an id and a token, with no name. The registration
        // dialog is expected for this user.
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1003", userToken = token))
        val intent = Intent(RuntimeEnvironment.getApplication(), SuccessOrderActivity::class.java)
            .putExtra("order", """{"order_id": "O9", "success_title": "Order placed"}""")
        val screen = Robolectric.buildActivity(SuccessOrderActivity::class.java, intent).setup().get()
        // Fragments are added after the screen is built, so the lookup by tag is awaited.
        val dialog = awaitOnMainLooper { screen.supportFragmentManager.findFragmentByTag("CompleteRegistrationDialogFragment") }
        assertTrue(dialog is CompleteRegistrationDialogFragment)

        screen.findViewById<android.view.View>(R.id.orderDetailsButton).performClick()
        val details = shadowOf(screen).nextStartedActivity
        // The button starts the details screen for O9 with add_order set, and closes the success
        // screen behind it.
        assertEquals(OrderFullDetailActivity::class.java.name, details.component!!.className)
        assertEquals("O9", details.getStringExtra("order_id"))
        assertTrue(details.getBooleanExtra("add_order", false))
        assertTrue(screen.isFinishing)
    }
}

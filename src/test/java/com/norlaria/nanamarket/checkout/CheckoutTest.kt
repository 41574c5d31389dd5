package com.norlaria.nanamarket.checkout

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import backend.Backend
import com.google.gson.JsonParser
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.checkout.view.CheckoutOrderActivity
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import db.AddressApi
import db.AddressRepository
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.awaitUntil
import utils.ActivationKeys

/** A store's cart goes on to checkout, priced for the active address, and is ordered; what the store can't take is told. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private var cart = 0L

    @Before
    fun signInWithACart() {
        val session = backend.signIn("966501234567", "checkout")
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = session.get("access_token").asString,
            userRefreshToken = session.get("refresh_token").asString, userDeviceId = session.get("device_id").asString))
        AddressRepository(NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase()).create(AddressApi::class.java), app)
            .setActiveAddress(AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false))
        // Half a kilo of bananas (offer 5.25) and two litres of milk (6.00) in store S1's cart.
        cart = StoreDatabase.openActiveList("S1")
        StoreDatabase.setItemQuantity(cart, "P1", 0.5)
        StoreDatabase.setItemQuantity(cart, "P4", 2.0)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun openCheckout(): ActivityController<CheckoutOrderActivity> {
        val carts = Robolectric.buildActivity(AllUserListsActivity::class.java).setup().get()
        awaitOnMainLooper { carts.findViewById<View>(R.id.checkout_button) }!!.performClick()
        val intent = awaitOnMainLooper { shadowOf(carts).nextStartedActivity }!!
        return Robolectric.buildActivity(CheckoutOrderActivity::class.java, intent).setup()
    }

    private fun CheckoutOrderActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aCartGoesOnToCheckoutAndIsOrdered() {
        val checkout = openCheckout().get()
        awaitUntil { checkout.text(R.id.tvSummary).contains("Total: SAR 14.63") }
        assertEquals("Don't replace", checkout.text(R.id.tvReplacement))
        assertTrue(checkout.text(R.id.tvDeliveryTime).isNotEmpty())

        checkout.findViewById<View>(R.id.btnSendOrder).performClick()
        assertEquals("Please choose a payment method", ShadowToast.getTextOfLatestToast())
        checkout.findViewById<RadioButton>(0).performClick()
        checkout.findViewById<View>(R.id.btnSendOrder).performClick()

        val placed = awaitOnMainLooper { shadowOf(app).nextStartedActivity }!!
        assertEquals("com.norlaria.nanamarket.order.SuccessOrderActivity", placed.component!!.className)
        val order = JsonParser.parseString(placed.getStringExtra("order")).asJsonObject
        assertEquals(14.63, order.get("total_price").asDouble, 0.001)
        assertTrue(StoreDatabase.getListItems(cart, "S1").isEmpty())
        assertTrue(checkout.isFinishing)
    }

    @Test
    fun aCouponOrAnAddressTheStoreCantTakeIsTold() {
        val screen = openCheckout()
        val checkout = screen.get()
        awaitUntil { checkout.text(R.id.tvSummary).isNotEmpty() }

        checkout.findViewById<TextView>(R.id.etCoupon).text = "OLD5"
        checkout.findViewById<View>(R.id.btnApplyCoupon).performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() == "This coupon is not valid" }

        // The work address, chosen in the addresses list, is beyond the store's reach.
        ActivationKeys.TempSelectedAddressCheckout = Address().apply {
            addressId = "A2"; title = "Work"; latitude = "24.7743"; longitude = "46.7386"; isSupported = 1
        }
        screen.pause().stop().restart().start().resume()
        awaitUntil { ShadowToast.getTextOfLatestToast() == checkout.getString(R.string.address_not_supported) }
    }
}

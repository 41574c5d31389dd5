/*
 * Runs a store's cart through checkout against Backend: the carts screen starts
 * CheckoutOrderActivity, which prices the cart for the active address set in signIn and then
 * places the order. Each test fills a cart in StoreDatabase, opens checkout through the carts
 * screen and waits for the summary to show a total, then drives payment, delivery slot, coupon,
 * points or address. Outcomes are read from the order extra of the started SuccessOrderActivity
 * and from the backend's own record of the order. AppController.cachedConfig and appConfig are set
 * from here and reset after each test.
 */
package com.norlaria.nanamarket.checkout

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.gson.JsonParser
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.WebViewActivity
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.view.AllUserAddressesActivity
import com.norlaria.nanamarket.checkout.view.CheckoutOrderActivity
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import com.norlaria.nanamarket.order.SuccessOrderActivity
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotDatesAdapter
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsActivity
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsTimesAdapter
import db.AddressApi
import db.AddressRepository
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import locale.LocaleProvider
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import outcome.valueOrNull
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.awaitUntil
import testing.withText
import utils.ActivationKeys
import xx.FetchSystemConfigUseCase

/**
 * A store's cart goes on to checkout, priced for the active address, and is ordered: its delivery time, change for cash,
 * notes, coupon and points as the user picks them; what the store can't take is told.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started before signIn runs, so the Retrofit built there and the app's own clients point at
     * it.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @Before
    fun signIn() {
        // User 1001 is the one whose address A1 is made active below.
        signIn("966501234567", "1001")
        val retrofit = NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase())
        // Makes A1 the active address, so checkout prices for it without the user choosing one.
        AddressRepository(retrofit.create(AddressApi::class.java), app)
            .setActiveAddress(AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false))
        // The system config as the splash loads it: the change for cash comes from it.
        AppController.cachedConfig = runBlocking { FetchSystemConfigUseCase(NetworkModule.provideAuthApi(retrofit)).execute(Unit) }.valueOrNull()
    }

    @After
    fun stopBackend() {
        backend.stop()
        // Both config fields are reset so that a later test does not start with this test's
        // config.
        AppController.cachedConfig = null
        AppController.appConfig = null
    }

    /**
     * Saves a full session (access and refresh token, device id) so the app's calls go out as this
     * user.
     */
    private fun signIn(mobile: String, id: String) {
        val session = backend.signIn(mobile, "checkout")
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = id, userToken = session.get("access_token").asString,
            userRefreshToken = session.get("refresh_token").asString, userDeviceId = session.get("device_id").asString))
    }

    /**
     * Opens the store's active list, sets each product's quantity on it and returns that list for
     * later checks.
     */
    private fun fillCart(store: String, vararg lines: Pair<String, Double>) =
        StoreDatabase.openActiveList(store).also { cart -> lines.forEach { (product, quantity) -> StoreDatabase.setItemQuantity(cart, product, quantity) } }

    /**
     * Goes through the carts screen's checkout button rather than building the intent, so checkout
     * receives the extras the app itself sends.
     */
    private fun openCheckout(): ActivityController<CheckoutOrderActivity> {
        val carts = Robolectric.buildActivity(AllUserListsActivity::class.java).setup().get()
        awaitOnMainLooper { carts.findViewById<View>(R.id.checkout_button) }!!.performClick()
        val intent = awaitOnMainLooper { shadowOf(carts).nextStartedActivity }!!
        return Robolectric.buildActivity(CheckoutOrderActivity::class.java, intent).setup()
    }

    private fun CheckoutOrderActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun CheckoutOrderActivity.shown(id: Int) = findViewById<View>(id).isVisible

    /** The next dialog shown: its message, once its [button] is pressed. */
    private fun answer(button: Int): String {
        // Only an AlertDialog that is still showing counts, so one already dismissed is not
        // answered again.
        val dialog = awaitOnMainLooper { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(button).performClick()
        return message
    }

    /**
     * Lays the list out at a fixed size first, because view holders exist only after layout and
     * the position has to fall inside it.
     */
    private fun RecyclerView.click(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The slots the checkout opened: the last of the last day, or the first open one; its id once it is handed back. */
    private fun pickSlot(checkout: CheckoutOrderActivity, last: Boolean): String {
        // Checkout opens the slot picker for a result; its intent is kept to hand the result back
        // at the end.
        val opened = awaitOnMainLooper { shadowOf(checkout).nextStartedActivityForResult }!!
        val picker = Robolectric.buildActivity(TimeSlotsActivity::class.java, opened.intent).setup().get()
        val dates = picker.findViewById<RecyclerView>(R.id.dates_recycler_view)
        val times = picker.findViewById<RecyclerView>(R.id.times_recycler_view)
        awaitUntil { (dates.adapter?.itemCount ?: 0) > 0 }
        val days = (dates.adapter as TimeSlotDatesAdapter).getData()
        // The last day when last is set, else the first day with any valid time; indexOfFirst
        // gives -1 when no day has one, and no holder matches that position.
        dates.click(if (last) days.lastIndex else days.indexOfFirst { day -> day.times!!.any { it.valid } })
        // The times are read after the day's click, from the times adapter that the click fills
        // for that day.
        val slots = (times.adapter as TimeSlotsTimesAdapter).getData()
        val slot = if (last) slots.last() else slots.first { it.valid }
        times.click(slots.indexOf(slot))
        awaitUntil { picker.isFinishing }
        // Robolectric does not return the picker's result by itself; receiveResult delivers its
        // code and intent to checkout as the answer to the opened request.
        shadowOf(checkout).receiveResult(opened.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return slot.deliveryTimeId!!
    }

    /** Another customer (seed user 1002) orders from store S7 in the slot, its one place. */
    private fun takeSlot(slot: String) {
        // A second user signs in so that the slot is taken by someone other than the checkout's
        // user.
        val token = backend.signIn("966502223344", "another").get("access_token").asString
        val connection = URL(backend.url + "orders/add").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "application/json")
        // One yogurt from S7 in the given slot, for address A3; the 200 shows the backend took the
        // slot's one place.
        connection.outputStream.use { it.write("""{"store_id": "S7", "address_id": "A3", "delivery_time_id": "$slot", "payment_method": "cash",
            "products": [{"product_id": "P15", "quantity": 1}]}""".toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    /**
     * Waits for the success screen among the started activities and parses its order extra as
     * JSON.
     */
    private fun placedOrder() = awaitOnMainLooper { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SuccessOrderActivity::class.java.name } }!!
        .let { JsonParser.parseString(it.getStringExtra("order")).asJsonObject }

    @Test
    fun aCartGoesOnToCheckoutAndIsOrdered() {
        // Half a kilo of bananas (offer 5.25) and two litres of milk (6.00) in store S1's cart.
        val cart = fillCart("S1", "P1" to 0.5, "P4" to 2.0)
        val checkout = openCheckout().get()
        // 0.5 × 5.25 = 2.625 and 2 × 6.00 = 12.00 sum to 14.625, shown as 14.63, so nothing is
        // added for delivery here.
        awaitUntil { checkout.text(R.id.tvSummary).contains("Total: SAR 14.63") }
        assertEquals("Don't replace", checkout.text(R.id.tvReplacement))
        assertTrue(checkout.text(R.id.tvDeliveryTime).isNotEmpty())
        assertEquals("Apartment - Building 7, flat 4", checkout.text(R.id.tvAddressType))
        assertFalse(checkout.shown(R.id.progress) || checkout.shown(R.id.tvAddAddress))
        assertFalse(checkout.shown(R.id.pointsRow)) // store S1 has no loyalty rewards

        checkout.findViewById<View>(R.id.btnSendOrder).performClick()
        assertEquals("Please choose a payment method", ShadowToast.getTextOfLatestToast())
        // The payment options are radio buttons given ids from 0, so id 0 is the first option,
        // which leads to cash here.
        checkout.findViewById<RadioButton>(0).performClick()
        // Cash: the change the driver brings, and notes for the store
        awaitUntil { checkout.shown(R.id.changeOptions) }
        checkout.findViewById<ViewGroup>(R.id.changeOptions).withText("Change for SAR 100")!!.performClick()
        awaitUntil { checkout.text(R.id.tvChange) == "Change for SAR 100" }
        // Tapping the chosen change label again folds the options away.
        checkout.findViewById<View>(R.id.tvChange).performClick()
        awaitUntil { !checkout.shown(R.id.changeOptions) }
        checkout.findViewById<TextView>(R.id.etNotes).text = "Ring the bell twice"
        checkout.findViewById<View>(R.id.btnSendOrder).performClick()

        val order = placedOrder()
        assertEquals(14.63, order.get("total_price").asDouble, 0.001)
        val kept = backend.order(order.get("order_id").asString)!!
        // The change amount chosen (100) is stored in replacement_type, beside the notes.
        assertEquals("Ring the bell twice" to 100, kept.get("notes").asString to kept.get("replacement_type").asInt)
        // The placed order empties that store's cart.
        assertTrue(StoreDatabase.getListItems(cart, "S1").isEmpty())
        assertTrue(checkout.isFinishing)
    }

    @Test
    fun anotherDeliveryTimeIsPickedAndAnOfferThatEndsBeforeItIsTold() {
        // Two yogurts at 15.00 (20.00 without the offer, which ends in a day) from store S7, delivery 5.00.
        fillCart("S7", "P15" to 2.0)
        val checkout = openCheckout().get()
        // 2 × 15.00 = 30.00 plus 5.00 delivery gives 35.00.
        awaitUntil { checkout.text(R.id.tvSummary).contains("Total: SAR 35.00") }
        val first = checkout.text(R.id.tvDeliveryTime)

        checkout.findViewById<View>(R.id.tvDeliveryTime).performClick()
        val later = pickSlot(checkout, last = true)
        // The dialog names the product whose offer ends before the later slot; once accepted, it
        // is priced without the offer: 2 × 20.00 + 5.00 = 45.00.
        assertEquals("Greek yogurt 500 g", answer(DialogInterface.BUTTON_POSITIVE))
        awaitUntil { checkout.text(R.id.tvSummary).contains("Total: SAR 45.00") }
        assertTrue(checkout.text(R.id.tvDeliveryTime) != first)

        // The slot fills up before the order is sent: another is chosen, where the offer holds
        takeSlot(later)
        // Choosing a payment after the slot is taken makes checkout find the slot full and say so
        // in a dialog.
        checkout.findViewById<RadioButton>(0).performClick()
        assertEquals(checkout.getString(R.string.delivery_time_unavailable), answer(DialogInterface.BUTTON_POSITIVE))
        // The first valid slot, still inside the offer, brings the total back to 35.00.
        val chosen = pickSlot(checkout, last = false)
        awaitUntil { checkout.text(R.id.tvSummary).contains("Total: SAR 35.00") }
        checkout.findViewById<View>(R.id.btnSendOrder).performClick()

        val order = placedOrder()
        assertEquals(35.0, order.get("total_price").asDouble, 0.001)
        // The backend stored the slot picked second, not the one the other order took.
        assertEquals(chosen, backend.order(order.get("order_id").asString)!!.get("delivery_time_id").asString)
    }

    @Test
    fun pointsPayForPartOfAnOrderWithACoupon() {
        fillCart("S7", "P15" to 2.0)
        val checkout = openCheckout().get()
        awaitUntil { checkout.text(R.id.tvSummary).contains("Total: SAR 35.00") }
        // Store S7 has loyalty rewards: the user's points, 0.01 each
        assertTrue(checkout.shown(R.id.pointsRow))
        assertEquals("Pay with your points", checkout.text(R.id.switchPoints))
        // The user's point balance as shown; at 0.01 a point it sets the expected discount below.
        val points = checkout.text(R.id.tvPointsCount).toInt()

        checkout.findViewById<View>(R.id.tvCouponOrPoints).performClick()
        assertTrue(checkout.shown(R.id.couponRow))
        checkout.findViewById<TextView>(R.id.etCoupon).text = "YOGURT5"
        checkout.findViewById<View>(R.id.btnApplyCoupon).performClick()
        awaitUntil { checkout.text(R.id.tvSummary).contains("Coupon: SAR -5.00") }
        assertEquals("SAR 5.00", checkout.text(R.id.tvCouponApplied))

        checkout.findViewById<View>(R.id.switchPoints).performClick()
        // Turning points on while a coupon is applied shows the points_with_coupon toast, and the
        // switch stays on.
        assertEquals(checkout.getString(R.string.points_with_coupon), ShadowToast.getTextOfLatestToast())
        // For example, 1250 points × 0.01 = 12.50, which shows as Points: SAR -12.50.
        awaitUntil { checkout.text(R.id.tvSummary).contains("Points: SAR -%.2f".format(points * 0.01)) }
        assertTrue(checkout.findViewById<CompoundButton>(R.id.switchPoints).isChecked)
        // With points on, the coupon row gives way to them
        checkout.findViewById<View>(R.id.tvCouponOrPoints).performClick()
        assertFalse(checkout.shown(R.id.couponRow))
    }

    @Test
    fun anAddressToAddOrCompleteOpensTheSavedAddresses() {
        // Lina (seed user 1003) has one address, A4, without its flat's details; the active address is not hers.
        signIn("966503334455", "1003")
        fillCart("S1", "P4" to 1.0)
        val screen = openCheckout()
        val checkout = screen.get()
        // User 1003 has no address checkout can use, so the add-address prompt shows instead of
        // the address card.
        awaitUntil { checkout.shown(R.id.tvAddAddress) }
        assertFalse(checkout.shown(R.id.addressCard))
        checkout.findViewById<View>(R.id.tvAddAddress).performClick()
        assertEquals(AllUserAddressesActivity::class.java.name, awaitOnMainLooper { shadowOf(app).nextStartedActivity }!!.component!!.className)

        // She picks A4 there; sending the order asks for its details
        ActivationKeys.TempSelectedAddressCheckout = Address().apply {
            addressId = "A4"; title = "Home"; latitude = "24.6920"; longitude = "46.6830"; isSupported = 1
        }
        // Taking the activity back through stop and restart to resumed is how checkout picks up
        // TempSelectedAddressCheckout, as on the return from the addresses screen.
        screen.pause().stop().restart().start().resume()
        awaitUntil { checkout.text(R.id.tvAddressType) == "Apartment" }
        assertTrue(checkout.shown(R.id.addressCard))
        // Sending with an address that lacks its flat's details opens the saved addresses again
        // instead of placing the order.
        checkout.findViewById<View>(R.id.btnSendOrder).performClick()
        assertEquals(AllUserAddressesActivity::class.java.name, awaitOnMainLooper { shadowOf(app).nextStartedActivity }!!.component!!.className)
    }

    @Test
    fun aStoreThatTakesPaymentFirstOpensItsPaymentPageThenChecksThePayment() {
        // Lamb chops at 60.00 from store S8, delivery 10.00; the store takes no replacements.
        fillCart("S8", "P16" to 1.0)
        val screen = openCheckout()
        val checkout = screen.get()
        awaitUntil { checkout.text(R.id.tvSummary).contains("Total: SAR 70.00") }
        assertFalse(checkout.shown(R.id.tvReplacement))
        // Id 2 is the third payment option, the one where payment is taken before the order.
        checkout.findViewById<RadioButton>(2).performClick()
        awaitUntil { checkout.shown(R.id.tvPaymentMessage) }
        assertEquals("You pay on the next page; the store prepares your order once it is paid", checkout.text(R.id.tvPaymentMessage))

        checkout.findViewById<View>(R.id.btnSendOrder).performClick()
        assertTrue(checkout.shown(R.id.sendProgress))
        // Sending opens the payment page in WebViewActivity, and the send progress is hidden again
        // once that page is started.
        val page = awaitOnMainLooper { shadowOf(app).nextStartedActivity }!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertFalse(checkout.shown(R.id.sendProgress))

        // Back without paying: the order waits for its payment
        screen.pause().stop().restart().start().resume()
        // Back without paying, checkout offers a button to check the payment in place of sending
        // again.
        assertTrue(checkout.shown(R.id.btnCheckPayment))
        checkout.findViewById<View>(R.id.btnCheckPayment).performClick()
        awaitUntil { checkout.shown(R.id.tvCartStatus) }
        // The check on the unpaid order shows message_cart_status.
        assertEquals(checkout.getString(R.string.message_cart_status), checkout.text(R.id.tvCartStatus))
    }

    @Test
    fun aCouponOrAnAddressTheStoreCantTakeIsTold() {
        fillCart("S1", "P1" to 0.5, "P4" to 2.0)
        val screen = openCheckout()
        val checkout = screen.get()
        awaitUntil { checkout.text(R.id.tvSummary).isNotEmpty() }

        checkout.findViewById<View>(R.id.tvCouponOrPoints).performClick()
        assertTrue(checkout.shown(R.id.couponRow))
        checkout.findViewById<TextView>(R.id.etCoupon).text = "OLD5"
        checkout.findViewById<View>(R.id.btnApplyCoupon).performClick()
        // The coupon OLD5 is refused with a toast.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "This coupon is not valid" }

        // The work address, chosen in the addresses list, is beyond the store's reach.
        ActivationKeys.TempSelectedAddressCheckout = Address().apply {
            addressId = "A2"; title = "Work"; latitude = "24.7743"; longitude = "46.7386"; isSupported = 1
        }
        screen.pause().stop().restart().start().resume()
        // A2 lies beyond S1's reach, so on resume checkout shows the address_not_supported toast.
        awaitUntil { ShadowToast.getTextOfLatestToast() == checkout.getString(R.string.address_not_supported) }
    }
}

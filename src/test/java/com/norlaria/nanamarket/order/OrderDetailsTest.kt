/*
 * Robolectric tests for the order details screen, each run against a backend started with the test
 * instance. Each test signs a seeded user in through that backend and builds the screens from real
 * intents. Before asserting on views, each test waits with awaitUntil or awaitOnMainLooper for the
 * backend's answer to reach them. The details screen counts as loaded once order_details_layout is
 * visible, and the list helper lays a RecyclerView out before it reads rows, because view holders
 * exist only for laid-out positions.
 */
package com.norlaria.nanamarket.order

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.cancelOrder.presentaion.CancelOrderFragment
import editorder.EditOrderBottomSheet
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.awaitOnMainLooper
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import org.robolectric.RuntimeEnvironment
import testing.awaitUntil

/** An order's details: its status, products and totals; cancelling it for a reason from the backend. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own backend, and its
     * URL becomes the staging base URL before any screen builds a network client.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    /**
     * Stops this test's server, so the next test's instance can start its own.
     */
    @After
    fun stopBackend() = backend.stop()

    /**
     * The screens read the signed-in user from LocaleProvider, so this must run before any
     * activity is built; the token comes from the backend's sign-in answer for this mobile.
     */
    private fun signIn(mobile: String, userId: String) {
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = userId, userToken = token))
    }

    /**
     * Unspecified measure specs followed by a 1000×4000 layout give the list room to bind its
     * rows. A position outside that area has no view holder, and the !! then throws.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0); layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * A plain started activity, used only as the context that the createIntent factories need.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Waits for order_details_layout to become visible, so the caller only gets a screen whose
     * order has loaded.
     */
    private fun details(orderId: String) = Robolectric.buildActivity(OrderFullDetailActivity::class.java,
        OrderFullDetailActivity.createIntent(host(), orderId, false, false, "Orders")).setup().get()
        .also { screen -> awaitUntil { screen.findViewById<View>(R.id.order_details_layout).visibility == View.VISIBLE } }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun anOrderOfTheListShowsItsDetails() {
        signIn("966501234567", "1001")
        val orders = Robolectric.buildActivity(OrdersActivityTwo::class.java, OrdersActivityTwo.createIntent(host(), false)).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.orders_recyclerView)
        // Position 1 is clicked, so at least two rows must exist. For this user, row 0 is the
        // "Orders in progress" header and row 1 is #O2, as OrdersListTest asserts.
        awaitUntil { (list.adapter?.itemCount ?: 0) > 1 }
        list.row(1).performClick()
        // Builds the details screen from the intent the list actually started, so the test also
        // checks what the list passes along.
        val screen = Robolectric.buildActivity(OrderFullDetailActivity::class.java, shadowOf(orders).nextStartedActivity).setup().get()
        awaitUntil { screen.findViewById<View>(R.id.order_details_layout).visibility == View.VISIBLE }

        assertEquals("#O2", screen.text(R.id.order_number_textView_inside))
        assertEquals("Nana Market Olaya", screen.text(R.id.store_name))
        // Being prepared, with a replacement to choose: the shopper waits for it.
        assertEquals("Khalid Nasser is waiting for your replacements", screen.text(R.id.shopper_delivery_title_CTextView))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.view_replacement).visibility)
        // Milk 9.50 on offer and two kilos of apples at 9.75, free delivery; not paid yet.
        val totals = screen.findViewById<RecyclerView>(R.id.all_order_total_recycleview)
        // Row 2 of the totals is the order total: 9.50 + 2 × 9.75 = 9.50 + 19.50 = 29.00, with
        // nothing added for delivery.
        assertEquals("SAR 29.00", totals.row(2).findViewById<TextView>(R.id.total_value).text)
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.all_products_item).adapter!!.itemCount)
        // Unpaid, so paying is offered; editing is hidden for this order, unlike O3 below.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.pay_now_layout).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.edit_order_layout).visibility)
    }

    @Test
    fun aReceivedOrderIsCancelledForTheReasonChosen() {
        // User 1002 owns O3, an order both the edit sheet and the product list can change.
        signIn("966502223344", "1002")
        val screen = details("O3")
        screen.findViewById<View>(R.id.edit_order_layout).performClick()
        // The sheet is found by the tag it is shown with; the lookup returns null until the sheet
        // has been added, and the !! fails the test if it never is.
        val sheet = awaitOnMainLooper { screen.supportFragmentManager.findFragmentByTag("Custom Bottom Sheet") as? EditOrderBottomSheet }!!
        sheet.requireView().findViewById<View>(R.id.edit_order_cancel).performClick()
        val cancel = awaitOnMainLooper { screen.supportFragmentManager.findFragmentByTag("CancelOrderFragment") as? CancelOrderFragment }!!
        val options = cancel.requireView().findViewById<RecyclerView>(R.id.cancel_options)
        awaitUntil { (options.adapter?.itemCount ?: 0) > 0 }
        // The backend offers three cancel reasons; row 1, the second one, is picked.
        assertEquals(3, options.adapter!!.itemCount)
        options.row(1).performClick()
        cancel.requireView().findViewById<View>(R.id.cancel_button).performClick()

        // The step title changes only after the backend accepts the cancellation, and a cancelled
        // order then offers to reorder.
        awaitUntil { screen.text(R.id.step_2_title_textView) == "Cancelled" }
        assertEquals("Cancelled", screen.text(R.id.step_2_title_textView))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.reorder_layout).visibility)
    }

    @Test
    fun aProductTakenOutOfTheOrderLeavesItOnTheBackend() {
        signIn("966502223344", "1002")
        val screen = details("O3")
        screen.findViewById<View>(R.id.view_all_products).performClick()
        // The click may start the products screen only after main-looper work runs, so the started
        // intent is awaited rather than read at once.
        val opened = awaitOnMainLooper { shadowOf(screen).nextStartedActivity }!!
        val items = Robolectric.buildActivity(ViewAllOrderProductsActivity::class.java, opened).setup().get()
        val list = items.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        // A quarter kilo of bananas, weighed, and three bottles of milk.
        assertEquals(listOf("x0.25", "x3"), (0..1).map { list.row(it).findViewById<TextView>(R.id.order_product_quantity).text.toString() })
        // Edit options show because O3 can still be changed, the same state that opened the edit
        // sheet above.
        assertEquals(View.VISIBLE, items.findViewById<View>(R.id.editOptionsLayout).visibility)

        // Row 0 is the bananas (x0.25). The row is tapped first, then its remove control.
        list.row(0).performClick()
        list.row(0).findViewById<View>(R.id.order_product_remove).performClick()
        // The edit reaches the backend, and the screen shows the order as it comes back.
        awaitUntil { items.text(R.id.itemsCountText) == "1 items" }
        assertEquals("1 items", items.text(R.id.itemsCountText))
        // A new client built the way the app builds one; because of the field initializer, its
        // staging URL points at this backend. It checks that only the milk is left on O3.
        val api = NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase()).create(OrdersApi::class.java)
        assertEquals("Almarai fresh milk 1 L", api.getOrder("O3", false).execute().body()!!.orders!!.single().products.single().title)
    }
}

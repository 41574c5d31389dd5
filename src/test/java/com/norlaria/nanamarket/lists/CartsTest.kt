package com.norlaria.nanamarket.lists

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import db.AddressApi
import db.AddressRepository
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.runBlocking
import nana.client.address.boundaries.entities.AddressEntity
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.norlaria.nanamarket.checkout.view.CheckoutOrderActivity
import com.norlaria.nanamarket.store.model.Store
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import orders.OrderUtils
import outcome.valueOrNull
import sa.pellario.home.presentation.HomeActivity
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.awaitUntil
import xx.FetchSystemConfigUseCase

/**
 * The carts list each store's products priced by the backend; a quantity changed or an item removed changes the cart;
 * with carts of several stores, the one picked goes on to checkout as a single store's would.
 */
@RunWith(RobolectricTestRunner::class)
class CartsTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() {
        backend.stop()
        AppController.cachedConfig = null
        AppController.appConfig = null
    }

    private fun RecyclerView.row(position: Int): View {
        measure(0, 0); layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Before
    fun activeAddress() {
        val app = RuntimeEnvironment.getApplication()
        AddressRepository(NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase()).create(AddressApi::class.java), app)
            .setActiveAddress(AddressEntity(id = "A1", latitude = 24.69, longitude = 46.68, manuallyUpdateTitle = false))
    }

    @Test
    fun aCartsQuantitiesChangeAndItsItemsGo() {
        // Half a kilo of bananas and two litres of milk, as the product details put them in store S1's cart.
        val list = StoreDatabase.openActiveList("S1")
        StoreDatabase.setItemQuantity(list, "P1", 0.5)
        StoreDatabase.setItemQuantity(list, "P4", 2.0)

        val screen = Robolectric.buildActivity(AllUserListsActivity::class.java).setup().get()
        val carts = screen.findViewById<RecyclerView>(R.id.carts_recycler)
        awaitUntil { carts.adapter?.itemCount == 3 }
        // Bananas at their offer price: 0.5 × 5.25 + 2 × 6.00, saving 0.5 × 1.25; bananas are weighed.
        assertEquals("14.63 SAR", carts.row(0).findViewById<TextView>(R.id.cart_total).text.toString())
        awaitUntil { screen.text(R.id.carts_subtotal) == "SAR 14.63" }
        assertEquals("SAR 0.62", screen.text(R.id.carts_savings))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.measured_items_note).visibility)

        carts.row(2).findViewById<View>(R.id.plus_button).performClick()
        awaitUntil { carts.row(0).findViewById<TextView>(R.id.cart_total).text.toString() == "20.63 SAR" }
        carts.row(1).findViewById<View>(R.id.remove_button).performClick()
        awaitUntil { carts.adapter?.itemCount == 2 }
        assertEquals(listOf("P4" to 3.0), StoreDatabase.getListItems(list, "S1").map { it.product_id to it.quantity })
        assertEquals("18.00 SAR", carts.row(0).findViewById<TextView>(R.id.cart_total).text.toString())
        // Milk alone: no offer, nothing weighed.
        awaitUntil { screen.text(R.id.carts_subtotal) == "SAR 18.00" }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.carts_savings).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.measured_items_note).visibility)
    }

    @Test
    fun aCartBelowItsStoresMinimumHoldsCheckoutUntilTheMinimumIsReached() {
        // One chicken breast at 19.50 from a butcher whose minimum order is 30, its store kept as its page keeps it.
        OrderUtils.saveStore(Store().apply { storeId = "S5"; latitude = 24.47; longitude = 39.61 })
        StoreDatabase.setItemQuantity(StoreDatabase.openActiveList("S5"), "P13", 1.0)
        val screen = Robolectric.buildActivity(AllUserListsActivity::class.java).setup().get()
        val carts = screen.findViewById<RecyclerView>(R.id.carts_recycler)
        awaitUntil { carts.adapter?.itemCount == 2 }
        awaitUntil { screen.findViewById<View>(R.id.carts_progress).visibility == View.GONE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.below_minimum_order).visibility)
        assertFalse(screen.findViewById<View>(R.id.checkout_button).isEnabled)

        carts.row(1).findViewById<View>(R.id.plus_button).performClick()
        awaitUntil { carts.row(0).findViewById<TextView>(R.id.cart_total).text.toString() == "39.00 SAR" }
        awaitUntil { screen.findViewById<View>(R.id.checkout_button).isEnabled }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.below_minimum_order).visibility)
        // The store's first delivery time.
        awaitUntil { Regex("(Today|Tomorrow), \\d\\d:\\d\\d - \\d\\d:\\d\\d").matches(carts.row(0).findViewById<TextView>(R.id.cart_time_slot).text) }
    }

    @Test
    fun aDefaultStoresCartGoesHomeAndAFailedPricingIsTold() {
        StoreDatabase.setItemQuantity(StoreDatabase.openActiveList("S6"), "P14", 1.0)
        val controller = Robolectric.buildActivity(AllUserListsActivity::class.java).setup()
        val screen = controller.get()
        val carts = screen.findViewById<RecyclerView>(R.id.carts_recycler)
        awaitUntil { carts.adapter?.itemCount == 2 }
        screen.findViewById<View>(R.id.checkout_button).performClick()
        assertEquals(HomeActivity::class.java.name, awaitOnMainLooper { shadowOf(screen).nextStartedActivity }!!.component!!.className)

        // Shown again with the stand-in down: the error is told, the carts priced last stay.
        backend.stop()
        controller.pause().resume()
        awaitUntil { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1") == true }
        assertEquals("Nana Market Jeddah", carts.row(0).findViewById<TextView>(R.id.store_name).text)
    }

    @Test
    fun cartsOfTwoStoresGoOnToCheckoutWithTheStorePicked() {
        // The system config as the splash loads it: the store picked takes it as the app config.
        val retrofit = NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase())
        AppController.cachedConfig = runBlocking { FetchSystemConfigUseCase(NetworkModule.provideAuthApi(retrofit)).execute(Unit) }.valueOrNull()
        // Two kilos of cucumbers (weighed) from a greengrocer whose minimum is 40, three date cakes from a bakery whose
        // minimum is 25, the stores kept as their pages keep them.
        OrderUtils.saveStore(Store().apply { storeId = "S9"; latitude = 28.39; longitude = 36.57 })
        OrderUtils.saveStore(Store().apply { storeId = "S10"; latitude = 28.395; longitude = 36.575 })
        StoreDatabase.setItemQuantity(StoreDatabase.openActiveList("S9"), "P17", 2.0)
        StoreDatabase.setItemQuantity(StoreDatabase.openActiveList("S10"), "P18", 3.0)
        val screen = Robolectric.buildActivity(AllUserListsActivity::class.java).setup().get()
        val carts = screen.findViewById<RecyclerView>(R.id.carts_recycler)
        awaitUntil { carts.adapter?.itemCount == 4 }
        // Once both stores' first delivery times are in: a weighed item is noted, and the bakery meets its own minimum.
        awaitUntil { listOf(0, 2).all { carts.row(it).findViewById<TextView>(R.id.cart_time_slot).text.isNotEmpty() } }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.measured_items_note).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.below_minimum_order).visibility)

        // Each store's cart is offered; the greengrocer's, below its minimum, is held as a single store's cart is.
        fun pick(name: String, shown: AlertDialog?): AlertDialog {
            screen.findViewById<View>(R.id.checkout_button).performClick()
            val dialog = awaitOnMainLooper { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it != shown } }!!
            val stores = dialog.listView
            val names = (0 until stores.adapter.count).map { stores.adapter.getItem(it).toString() }
            assertEquals(setOf("Tabuk Greengrocer", "Tabuk Bakery"), names.toSet())
            stores.performItemClick(stores.adapter.getView(names.indexOf(name), null, stores), names.indexOf(name), 0L)
            return dialog
        }
        val first = pick("Tabuk Greengrocer", null)
        awaitUntil { screen.findViewById<View>(R.id.below_minimum_order).visibility == View.VISIBLE }
        assertFalse(screen.findViewById<View>(R.id.checkout_button).isEnabled)
        assertNull(shadowOf(screen).nextStartedActivity)

        // Priced again once a quantity changes; the bakery's goes on as the current store, with the app config.
        carts.row(1).findViewById<View>(R.id.plus_button).performClick()
        awaitUntil { carts.adapter?.itemCount == 4 && screen.findViewById<View>(R.id.checkout_button).isEnabled }
        pick("Tabuk Bakery", first)
        val checkout = awaitOnMainLooper { shadowOf(screen).nextStartedActivity }!!
        assertEquals(CheckoutOrderActivity::class.java.name, checkout.component!!.className)
        assertEquals("S10", Gson().fromJson(checkout.getStringExtra("SELECTED_STORE_CHECKOUT"), Store::class.java).storeId)
        assertEquals("S10", AppController.currentStore?.storeId)
        assertNotNull(AppController.appConfig)
    }
}

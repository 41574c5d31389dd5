/*
 * Follows the cart checkout path into the replacement checkout screen, using a local backend and a
 * store list written straight into StoreDatabase. The test puts product P2 in store S1's active
 * list and opens the carts screen. It then opens the checkout that screen starts, and the
 * replacement screen the checkout starts. Each started intent is passed on by hand, because
 * Robolectric records started activities instead of launching them. The choice made in the bottom
 * sheet is read back three ways: from the list through OrderUtils.buildReplacementItems, from the
 * checkout row after a restart, and from a reopened replacement screen. The test ends with a
 * recreate that must drop the open sheet.
 */
package com.norlaria.nanamarket.replacements

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.checkout.view.CheckoutOrderActivity
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import com.norlaria.nanamarket.replacements.view.ReplacementCheckoutActivity
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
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
import org.junit.Test
import org.junit.runner.RunWith
import orders.OrderUtils
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.awaitUntil
import utils.ActivationKeys

/**
 * The checkout's replacement row opens the cart's products, each getting its replacement (the sheet marks the option
 * chosen, and the product's own when opened again), kept with the cart list and shown again when the screen is opened again;
 * a sheet open when the system recreates the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
class ReplacementCheckoutTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    private fun RecyclerView.row(position: Int) = run {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aCartProductGetsThePickedReplacementKeptWithTheList() {
        val session = backend.signIn("966501234567", "replacements")
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = session.get("access_token").asString))
        // The active address is set through AddressRepository before any screen opens.
        AddressRepository(NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase()).create(AddressApi::class.java), app)
            .setActiveAddress(AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false))
        // Two kilos of red apples in store S1's cart, as the product details put them; the store page was never opened.
        val list = StoreDatabase.openActiveList("S1")
        // A quantity of 2.0 is written straight into the active list without opening the store
        // page.
        StoreDatabase.setItemQuantity(list, "P2", 2.0)
        val carts = Robolectric.buildActivity(AllUserListsActivity::class.java).setup().get()
        awaitOnMainLooper { carts.findViewById<View>(R.id.checkout_button) }!!.performClick()
        // The controller is kept, not just the activity, so the checkout's lifecycle can be driven
        // again later.
        val checkoutScreen = Robolectric.buildActivity(CheckoutOrderActivity::class.java, awaitOnMainLooper { shadowOf(carts).nextStartedActivity }!!).setup()
        val checkout = checkoutScreen.get()
        // Before any choice, the checkout row shows the default "Don't replace".
        awaitUntil { checkout.findViewById<TextView>(R.id.tvReplacement).text.toString() == "Don't replace" }

        checkout.findViewById<View>(R.id.tvReplacement).performClick()
        val opened = awaitOnMainLooper { shadowOf(checkout).nextStartedActivity }!!
        // The replacement screen gets the list id as CHECKOUT_ID (getLongExtra returns 0 when it
        // is absent) and the store id as CURRENT_CHECKOUT_ID.
        assertEquals(list, opened.getLongExtra(ActivationKeys.CHECKOUT_ID, 0))
        assertEquals("S1", opened.getStringExtra(ActivationKeys.CURRENT_CHECKOUT_ID))
        val screen = Robolectric.buildActivity(ReplacementCheckoutActivity::class.java, opened).setup().get()
        val items = screen.findViewById<RecyclerView>(R.id.replacements_recycler_view)
        awaitUntil { (items.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Red apples", items.row(0).findViewById<TextView>(R.id.replacement_product_title).text)
        assertEquals("Do not Replace", items.row(0).findViewById<TextView>(R.id.replacement_option).text)

        // Clicks row 0 and waits for a sheet tagged with the product id. Passing the previously
        // shown sheet makes the wait skip it, so a new instance is returned.
        fun openSheet(shown: ReplacementsBottomSheetFragment?): ReplacementsBottomSheetFragment {
            items.row(0).performClick()
            return awaitOnMainLooper {
                (screen.supportFragmentManager.findFragmentByTag("ReplacementsBottomSheetP2") as? ReplacementsBottomSheetFragment)?.takeIf { it != shown }
            }!!
        }
        val sheet = openSheet(null)
        assertEquals("Red apples", sheet.requireView().findViewById<TextView>(R.id.product_title).text)
        val offered = sheet.requireView().findViewById<RecyclerView>(R.id.replacement_products)
        awaitUntil { (offered.adapter?.itemCount ?: 0) > 0 }
        // The store's option is marked until a product is picked in its place.
        fun marked(id: Int) = sheet.requireView().findViewById<RadioButton>(id).isChecked
        // Before a product is picked, dont_replace is checked and pick_replacement is not.
        assertEquals(listOf(true, false), listOf(marked(R.id.dont_replace), marked(R.id.pick_replacement)))
        offered.row(0).performClick()
        awaitUntil { marked(R.id.pick_replacement) }
        assertEquals(false, marked(R.id.dont_replace))
        sheet.requireView().findViewById<View>(R.id.done).performClick()
        awaitUntil { items.row(0).findViewById<TextView>(R.id.replacement_option).text == "Bananas" }
        // Opened again, the sheet marks the product's choice; closed without Done, it leaves it.
        val again = openSheet(sheet)
        // The new sheet reflects the choice made in the first one: pick_replacement checked,
        // dont_replace not.
        assertEquals(listOf(false, true), listOf(R.id.dont_replace, R.id.pick_replacement).map { again.requireView().findViewById<RadioButton>(it).isChecked })
        // Closing without Done must leave the saved choice as it was.
        again.dismiss()

        // Pending bindings are run so the screen's views reflect the choice before Done is
        // clicked.
        screen.binding.executePendingBindings()
        screen.findViewById<View>(R.id.done).performClick()
        awaitUntil { screen.isFinishing }
        // The stored choice is read back from the list in the database: the single item must carry
        // the option name "Pick Replacement" and replacement id P1.
        val kept = OrderUtils.buildReplacementItems(list, "S1", 0, null, false, null).single()
        assertEquals(listOf("Pick Replacement", "P1"), listOf(kept.optionName, kept.replacementId))
        // Back at the checkout, the row tells the choice.
        checkoutScreen.pause().stop().restart().start().resume()
        awaitUntil { checkout.findViewById<TextView>(R.id.tvReplacement).text.toString() == "Pick a replacement" }
        checkout.findViewById<View>(R.id.tvReplacement).performClick()
        val reopenedScreen = Robolectric.buildActivity(ReplacementCheckoutActivity::class.java, awaitOnMainLooper { shadowOf(checkout).nextStartedActivity }!!).setup()
        val rows = reopenedScreen.get().findViewById<RecyclerView>(R.id.replacements_recycler_view)
        awaitUntil { (rows.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Bananas", rows.row(0).findViewById<TextView>(R.id.replacement_option).text)
        // The sheet open when the system recreates the screen closes.
        rows.row(0).performClick()
        awaitUntil { reopenedScreen.get().supportFragmentManager.findFragmentByTag("ReplacementsBottomSheetP2") != null }
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // rebuilt fragment manager must end up without the tagged sheet.
        val recreated = reopenedScreen.recreate().get()
        awaitUntil { recreated.supportFragmentManager.findFragmentByTag("ReplacementsBottomSheetP2") == null }
    }
}

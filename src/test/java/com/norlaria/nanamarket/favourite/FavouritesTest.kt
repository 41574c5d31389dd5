/*
 * Opens store S1's StoreActivity, calls one of its StoreFragment "more" handlers, builds the
 * FavouritePastActivity that starts, and reads the list's rows by title. Each test signs in
 * against its own backend and makes S1 the current store in init. openFromStorePage keeps the list
 * screen in listScreen so a test can pause and resume it. titles lays the RecyclerView out so that
 * rows get view holders before their titles are read. From the list the tests go on to product
 * details, the cart bar and stored list items, favourite removal, the replacements sheet, and a
 * load that fails.
 */
package com.norlaria.nanamarket.favourite

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.gson.Gson
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.favourite.view.FavouritePastActivity
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.address.boundaries.entities.AddressEntity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import sa.pellario.store.presentation.StoreActivity
import sa.pellario.store.presentation.StoreFragment
import storemapping.StoreMapper
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.awaitUntil
import wx.CachedConfig

/** The store page's "more" links open the user's favourites, buy-again and recommended products of the store. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val address = AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false)
    /**
     * This same object is made the current store, so setting its replacement fields inside a test
     * changes the store the app shops in.
     */
    private val store = Store().apply { storeId = "S1"; setName("Nana Market Olaya"); currency = "SAR" }

    init {
        val token = backend.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = token))
        // The store a link or the home screen opens becomes the one the user shops in.
        AppController.currentStore = store
    }

    @After
    fun stopBackend() = backend.stop()

    /** The list screen the last "more" link opened. */
    private lateinit var listScreen: ActivityController<FavouritePastActivity>

    /** Follows one of the store page's "more" links to the list it opens. */
    private fun openFromStorePage(more: (StoreFragment) -> Unit): RecyclerView {
        // Launched from the application context, which needs FLAG_ACTIVITY_NEW_TASK; the started
        // intent is then read back and built into the activity.
        StoreActivity.launch(app, StoreMapper().toStoreEntity(store), address, intentFlags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        val storeActivity = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val host = storeActivity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // single fails unless exactly one StoreFragment sits in the nav host; the callback is the
        // "more" handler under test.
        more(host.childFragmentManager.fragments.filterIsInstance<StoreFragment>().single())
        listScreen = Robolectric.buildActivity(FavouritePastActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val list = listScreen.get()
        // The list is under whichever of the two ids the screen's layout has; firstNotNullOf
        // throws if neither is found.
        return listOf(R.id.productsRecyclerView, R.id.recyclerView).firstNotNullOf { list.findViewById<RecyclerView>(it) }
    }

    private fun RecyclerView.titles(): List<String> {
        // A measure spec of 0 is UNSPECIFIED; laying out at 1000 by 4000 pixels gives rows within
        // that height view holders, and a row outside it would hit the !! below.
        measure(0, 0); layout(0, 0, 1000, 4000)
        // A missing adapter counts as no rows, so an empty list comes back until data arrives.
        return (0 until (adapter?.itemCount ?: 0)).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    @Test
    fun theFavouritesOpenTheirDetailsAndGoInTheCart() {
        val favourites = openFromStorePage(StoreFragment::onMoreFavouriteClicked)
        // The takeIf makes the wait go on until rows appear.
        assertEquals(listOf("Bananas", "Almarai fresh milk 1 L"), awaitOnMainLooper { favourites.titles().takeIf { it.isNotEmpty() } })

        // Row 1 is the milk, product P4, which reaches the details screen as JSON in the product
        // extra.
        val row = favourites.findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(ProductItemDetailsActivity::class.java.name, details.component?.className)
        assertEquals("P4", Gson().fromJson(details.getStringExtra("product"), Product::class.java).pro_id)

        // The row's add button puts one P4 in S1's active list; the cart bar turning visible marks
        // the change.
        row.findViewById<View>(R.id.btnAdd).performClick()
        awaitUntil { favourites.rootView.findViewById<TextView>(R.id.cartBar).visibility == View.VISIBLE }
        assertEquals(listOf("P4" to 1.0), StoreDatabase.getListItems(StoreDatabase.getActiveListId("S1"), "S1").map { it.product_id to it.quantity })
        assertEquals("1 item in the cart", favourites.rootView.findViewById<TextView>(R.id.cartBar).text.toString())
    }

    @Test
    fun favouritesTakenOffOneByOneLeaveTheListEmpty() {
        val favourites = openFromStorePage(StoreFragment::onMoreFavouriteClicked)
        val noData = favourites.rootView.findViewById<View>(R.id.noData)
        // Each pass removes the favourite in the top row and then expects the remaining titles:
        // first the milk, then none.
        for (left in listOf(listOf("Almarai fresh milk 1 L"), emptyList())) {
            awaitOnMainLooper { favourites.titles().takeIf { it.isNotEmpty() } }
            favourites.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val details = Robolectric.buildActivity(ProductItemDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            awaitUntil { details.findViewById<TextView>(R.id.product_title).text.isNotEmpty() }
            details.findViewById<View>(R.id.favourite_button).performClick()
            // Waits for the view model to report the change before going back to the list.
            awaitUntil { details.favouriteViewModel.favouriteUpdated.value == true }
            // Back on the list, it loads again.
            listScreen.pause().resume()
            // An empty list is not checked through titles, which are also empty before a reload;
            // the noData view below settles that case.
            if (left.isNotEmpty()) awaitUntil { favourites.titles() == left }
        }
        awaitUntil { noData.visibility == View.VISIBLE }
        // The list itself is hidden once it is empty.
        assertEquals(View.GONE, favourites.visibility)
    }

    @Test
    fun buyAgainListsThePastOrdersProductsAndRecommendedTheBestStocked() {
        val buyAgain = openFromStorePage(StoreFragment::onMoreBuyAgainClicked)
        // Buy again shows two products, the apples and then the 2 L milk.
        assertEquals(listOf("Red apples", "Nadec full fat milk 2 L"), awaitOnMainLooper { buyAgain.titles().takeIf { it.isNotEmpty() } })
        val recommended = openFromStorePage(StoreFragment::onMoreRecommendedProductsClicked)
        // Store S1's products, the most in stock first.
        assertEquals(listOf("Almarai fresh milk 1 L", "Nadec full fat milk 2 L", "Tomatoes", "Bananas", "Red apples", "Almarai cheddar slices"),
            awaitOnMainLooper { recommended.titles().takeIf { it.isNotEmpty() } })
        // With the replacements pop-up on, a product put in the cart while its stock is within the store's threshold offers replacements.
        store.allow_replacements = 1
        // A threshold of 120 puts P4's stock within it, so adding it should offer replacements.
        store.replacementThreshold = 120
        AppController.cachedConfig = CachedConfig(snapshot = CachedConfig.Snapshot(pasEnabled = true))
        // Row 0 is the milk, P4, the best-stocked product; adding it should open the replacements
        // sheet, tagged with the product id.
        recommended.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnAdd).performClick()
        awaitUntil { listScreen.get().supportFragmentManager.findFragmentByTag("ReplacementsBottomSheetP4") != null }
        // The cached config lives on AppController, so it is cleared to keep pasEnabled out of
        // later tests.
        AppController.cachedConfig = null
    }

    @Test
    fun aListThatCannotLoadSaysWhy() {
        // Stopped before the store opens, so every request the store page and the list make fails.
        backend.stop()
        openFromStorePage(StoreFragment::onMoreFavouriteClicked)
        // The store page's own sections fail too, and their toasts may come before or after the list's.
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        val toasts = { shadowOf(app).shownToasts.map { text.get(Shadow.extract(it)) as String } }
        // The toast texts serve as the failure message; the check passes once any toast mentions
        // 127.0.0.1.
        assertTrue(toasts().toString(), awaitOnMainLooper { toasts().any { "127.0.0.1" in it }.takeIf { it } } == true)
    }
}

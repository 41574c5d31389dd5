/*
 * Exercises the order replacement screen against a local backend. openOrder signs a user in, saves
 * the user model and opens the screen for one order, returning once the list has rows. The tests
 * then read list rows, open the replacements bottom sheet by clicking a row, and confirm a choice
 * in it. The first test advances the main looper to check the countdown text and bar, then reads
 * the saved replacement back through ReplacementApi. The second stops the backend part way
 * through, so the next sheet must show its no-internet state instead of the empty one.
 */
package com.norlaria.nanamarket.replacements

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.replacements.view.OrderReplacementActivity
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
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
import org.robolectric.shadows.ShadowToast
import replacement.ReplacementApi
import testing.awaitOnMainLooper
import testing.awaitUntil
import utils.ActivationKeys
import java.time.Duration

/**
 * The order's missing products get a replacement each, picked from what the store offers, within the window its
 * countdown shows, and the choice reaches the backend; nothing to offer and the stand-in down are told.
 */
@RunWith(RobolectricTestRunner::class)
class OrderReplacementTest {
    /**
     * Started and set as the staging base URL before any screen is built, so the screens' requests
     * reach it.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Measuring and laying the list out in a 1000 by 2000 box makes the adapter bind holders for
     * the positions that fit. A position with no bound holder fails the test on the !!.
     */
    private fun RecyclerView.row(position: Int) = run {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The order's replacements as its user, signed in, sees them once they have loaded. */
    private fun openOrder(mobile: String, userId: String, orderId: String): OrderReplacementActivity {
        // Signing in and saving the user model come before the activity is built, so the screen
        // starts with this user and token saved.
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = userId, userToken = token))
        val screen = Robolectric.buildActivity(OrderReplacementActivity::class.java,
            Intent().putExtra(ActivationKeys.ORDER_ID, orderId)).setup().get()
        // Returns only once the list has at least one row, so callers may read row 0 straight
        // away.
        awaitUntil { (screen.findViewById<RecyclerView>(R.id.list).adapter?.itemCount ?: 0) > 0 }
        return screen
    }

    @Test
    fun aMissingProductGetsTheReplacementPickedFromTheStoresOffer() {
        val screen = openOrder("966501234567", "1001", "O2")
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Order O2 misses its red apples; the store's other fruit in stock is bananas.
        assertEquals("Red apples", list.row(0).findViewById<TextView>(R.id.replacement_product_title).text)
        // Its window, opened now, runs for 15 minutes.
        awaitUntil { screen.findViewById<View>(R.id.order_content).visibility == View.VISIBLE }
        // Once the content is visible, the loading spinner is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.order_progress).visibility)
        assertEquals("Order O2: 1 products are missing", screen.text(R.id.order_title))
        assertEquals("Order O2: 1 products are missing", screen.text(R.id.order_subtitle))
        assertEquals("Sara Haddad is waiting for your replacements", screen.text(R.id.wait_message))
        // The window is 15 minutes (900_000 ms, the bar's max). Some seconds pass between opening
        // and reading, so any 14:5x is accepted.
        assertTrue(screen.text(R.id.timer_text).matches(Regex("Time left: 14:5\\d")))
        val window = screen.findViewById<ProgressBar>(R.id.timer_progress)
        assertEquals(900_000, window.max)
        // Advancing the main looper by 61 seconds ticks the countdown from 14:5x to 13:5x. The
        // bar, counting elapsed milliseconds, then lands between 60_000 and 65_000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(screen.text(R.id.timer_text).matches(Regex("Time left: 13:5\\d")))
        assertTrue(window.progress in 60_000..65_000)

        list.row(0).performClick()
        // The sheet is looked up by tag after the click's transaction runs; the as? cast yields
        // null until it is there.
        val sheet = awaitOnMainLooper { screen.supportFragmentManager.findFragmentByTag("ReplacementsBottomSheet") as? ReplacementsBottomSheetFragment }!!
        val offered = sheet.requireView().findViewById<RecyclerView>(R.id.replacement_products)
        awaitUntil { (offered.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Bananas", offered.row(0).findViewById<TextView>(R.id.replacement_title).text)
        // "Pick a replacement" with no product picked is refused, and the sheet stays.
        sheet.requireView().findViewById<android.view.View>(R.id.pick_replacement).performClick()
        sheet.requireView().findViewById<android.view.View>(R.id.done).performClick()
        assertEquals(screen.getString(R.string.you_have_to_select_product), ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isAdded)
        offered.row(0).performClick()
        sheet.requireView().findViewById<android.view.View>(R.id.done).performClick()
        // The choice reaches the row asynchronously, so the row text is awaited before the
        // assertion.
        awaitUntil { list.row(0).findViewById<TextView>(R.id.replacement_option).text == "Bananas" }
        assertEquals("Bananas", list.row(0).findViewById<TextView>(R.id.replacement_option).text)

        screen.findViewById<android.view.View>(R.id.continue_button).performClick()
        awaitUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // A new Retrofit client on the same staging base URL reads what the screen sent; the
        // single product must carry P1 as its replacement.
        val api = NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase()).create(ReplacementApi::class.java)
        assertEquals("P1", api.getReplacementOrder("O2").execute().body()!!.data!!.products.single().replacment_product_id)
    }

    @Test
    fun aProductWithNothingInItsPlaceAndTheStandInDownAreTold() {
        // Order O4 belongs to a second seed user.
        val screen = openOrder("966502223344", "1002", "O4")
        val list = screen.findViewById<RecyclerView>(R.id.list)

        // The store has no other dates in stock.
        list.row(0).performClick()
        var sheet = awaitOnMainLooper { screen.supportFragmentManager.findFragmentByTag("ReplacementsBottomSheet") as? ReplacementsBottomSheetFragment }!!
        // With nothing to offer, the empty view shows and the options spinner is hidden.
        awaitUntil { sheet.requireView().findViewById<View>(R.id.no_replacements).visibility == View.VISIBLE }
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.options_progress).visibility)
        // dismissNow removes the sheet at once, so the next click creates a new instance under the
        // same tag.
        sheet.dismissNow()

        // With the backend stopped, the next sheet's request fails, and it must show the
        // no-internet view rather than the empty one.
        backend.stop()
        list.row(0).performClick()
        // The identity check skips the dismissed instance should it still be found under the tag.
        sheet = awaitOnMainLooper { (screen.supportFragmentManager.findFragmentByTag("ReplacementsBottomSheet") as? ReplacementsBottomSheetFragment)?.takeIf { it !== sheet } }!!
        awaitUntil { sheet.requireView().findViewById<View>(R.id.no_internet).visibility == View.VISIBLE }
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.no_replacements).visibility)
    }
}

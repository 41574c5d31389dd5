package com.norlaria.nanamarket.replacements

import android.content.ContentValues
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.replacements.view.ReplacementCheckoutActivity
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
import com.norlaria.nanamarket.store.model.Store
import fx.SetStagingBaseUrlUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import orders.OrderUtils
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.awaitUntil
import utils.ActivationKeys

/** Before checkout, each product of the cart gets its replacement, kept with the cart list. */
@RunWith(RobolectricTestRunner::class)
class ReplacementCheckoutTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    private fun RecyclerView.row(position: Int) = run {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aCartProductGetsThePickedReplacementKeptWithTheList() {
        StoreDatabase.saveStore(Store().apply { storeId = "S1" }, null)
        val db = StoreDatabase.database
        val list = db.insert("LISTS", null, ContentValues().apply { put("store_id", "S1"); put("active", 1) })
        db.insert("LISTITEMS", null, ContentValues().apply { put("list_id", list); put("product_id", "P2"); put("quantity", 2) })

        val screen = Robolectric.buildActivity(ReplacementCheckoutActivity::class.java, Intent()
            .putExtra(ActivationKeys.CHECKOUT_ID, list).putExtra(ActivationKeys.CURRENT_CHECKOUT_ID, "S1")).setup().get()
        val items = screen.findViewById<RecyclerView>(R.id.replacements_recycler_view)
        awaitUntil { (items.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Do not Replace", items.row(0).findViewById<TextView>(R.id.replacement_option).text)

        items.row(0).performClick()
        val sheet = awaitOnMainLooper { screen.supportFragmentManager.findFragmentByTag("ReplacementsBottomSheetP2") as? ReplacementsBottomSheetFragment }!!
        val offered = sheet.requireView().findViewById<RecyclerView>(R.id.replacement_products)
        awaitUntil { (offered.adapter?.itemCount ?: 0) > 0 }
        offered.row(0).performClick()
        sheet.requireView().findViewById<android.view.View>(R.id.done).performClick()
        awaitUntil { items.row(0).findViewById<TextView>(R.id.replacement_option).text == "Bananas" }

        screen.binding.executePendingBindings()
        screen.findViewById<android.view.View>(R.id.done).performClick()
        awaitUntil { screen.isFinishing }
        val kept = OrderUtils.buildReplacementItems(list, "S1", 0, null, false, null).single()
        assertEquals(listOf("Pick Replacement", "P1"), listOf(kept.optionName, kept.replacementId))
    }
}

/*
 * Opens store S1's page from a deep link against a backend started with the default seed, then
 * checks the page's colours and the offers row. A fresh backend is started for each test instance
 * and the staging URL points at it; @After stops it. The test waits for an offers item before
 * reading the binding, then scrolls the recycler so the offers row is bound and reads its first
 * product.
 */
package sa.pellario.store.presentation

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import custom.ui.components.ObliqueStrikeTextView
import fx.SetStagingBaseUrlUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.awaitOnMainLooper
import testing.awaitUntil
import testing.openStorePage

/** A store link opens the store page in the store's colours, with an offer's old price struck. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class StoreThemeTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server and URL.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aStoreLinkOpensThePageInTheStoresColoursWithOldPricesStruck() {
        val page = openStorePage(app).childFragmentManager.fragments.filterIsInstance<StoreFragment>().single()
        // Waits for the offers section itself rather than for every call to finish.
        awaitUntil { StoreFragment.getAdapterOf(page).getItems().any { it is StoreItem.OffersItem } }
        val binding = StoreFragment.getMainBindingOf(page)
        // S1's colour schema from the seed: its filled buttons and navigation texts.
        assertEquals(Color.parseColor("#1565C0"), (binding.scrollToggle.background as GradientDrawable).color!!.defaultColor)
        assertEquals(Color.parseColor("#0D47A1"), binding.storeName.currentTextColor)

        // The offers row: Bananas at 5.25 SAR instead of 6.50 SAR.
        val list = binding.content.storeRecycler
        val offers = StoreFragment.getAdapterOf(page).getItems().indexOfFirst { it is StoreItem.OffersItem }
        // Scrolling first is needed, since findViewHolderForAdapterPosition returns null for
        // positions not yet laid out.
        list.scrollToPosition(offers)
        val row = awaitOnMainLooper { list.findViewHolderForAdapterPosition(offers)?.itemView as? RecyclerView }!!
        // The offers row is itself a RecyclerView; its first child is the first offered product.
        val bananas = awaitOnMainLooper { row.getChildAt(0) }!!
        val oldPrice = bananas.findViewById<ObliqueStrikeTextView>(R.id.tvOldPrice)
        assertEquals(View.VISIBLE, oldPrice.visibility)
        assertEquals("6.50 SAR", oldPrice.text.toString())
    }
}

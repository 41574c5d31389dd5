package sa.pellario.categories.presentation

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import cart.StoreCart
import com.google.android.material.tabs.TabLayout
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity
import fx.SetStagingBaseUrlUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sa.pellario.product.presentation.ProductListFragment
import sa.pellario.store.presentation.StoreActivity
import sa.pellario.store.presentation.StoreFragment
import testing.awaitOnMainLooper
import testing.awaitUntil
import testing.clickableParent
import testing.openStorePage
import testing.withText

/** A category tapped on the store page opens the categories screen on it: its sub-categories' products, a search in it, the cart bar, the scanner, its offers' list (Back comes back to it); Back goes back to the store page. */
@RunWith(RobolectricTestRunner::class)
class CategoriesScreenTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aCategoryOfTheStorePageShowsItsSubCategoriesProductsAndAddsToTheCart() {
        val host = openStorePage(app)
        val page = host.childFragmentManager.fragments.filterIsInstance<StoreFragment>().single()
        fun sections() = StoreFragment.getAdapterOf(page).getItems().map { it.viewType() }
        awaitUntil { sections() == (0..8).toList() }

        awaitOnMainLooper { host.requireView().withText("Dairy and eggs") }!!.clickableParent().performClick()
        val screen = awaitOnMainLooper { host.childFragmentManager.fragments.filterIsInstance<CategoriesFragment>().singleOrNull() }!!
        // Dairy and eggs' sub-categories are its page's tabs; the first, Milk, lists its products.
        awaitOnMainLooper { screen.view?.withText("Cheese") }!!
        awaitOnMainLooper { screen.view?.withText("Almarai fresh milk 1 L") }!!
        assertEquals(null, screen.requireView().withText("Almarai cheddar slices"))

        // The search field lists what the store has for the typed text, and nothing when it has none.
        val search = screen.requireView().findViewById<EditText>(R.id.search)
        search.setText("cheddar")
        awaitOnMainLooper { screen.view?.withText("Almarai cheddar slices") }!!
        assertEquals(null, screen.requireView().withText("Almarai fresh milk 1 L"))
        search.setText("caviar")
        awaitUntil { screen.requireView().withText("Almarai cheddar slices") == null }
        search.setText("")

        (awaitOnMainLooper { screen.view?.withText("Almarai fresh milk 1 L") }!!.parent.parent as View).findViewById<View>(R.id.btnAdd).performClick()
        awaitUntil { screen.requireView().findViewById<android.widget.TextView>(R.id.cartTotal).text == "1" }
        assertEquals(1, StoreCart.count("S1"))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.requireView().findViewById<View>(R.id.scan).performClick()
        val scanner = shadowOf(host.requireActivity()).nextStartedActivity
        assertEquals("com.norlaria.nanamarket.product.ScanProductBarcodeActivity", scanner.component!!.className)
        assertEquals("S1", scanner.getStringExtra("STORE_ID"))

        // The offers' "More" lists the category's offers; Back shows the category screen again, whole.
        awaitOnMainLooper { screen.view?.findViewById<View>(R.id.btnMore) }!!.performClick()
        awaitUntil { host.childFragmentManager.fragments.any { it is ProductListFragment } }
        host.requireActivity().onBackPressed()
        awaitOnMainLooper { screen.view?.withText("Almarai fresh milk 1 L") }!!
        assertEquals("1", screen.requireView().findViewById<android.widget.TextView>(R.id.cartTotal).text)
        awaitOnMainLooper { screen.view?.withText("Cheese") }!!

        // The system Back shows the whole store page again, the store still open.
        host.requireActivity().onBackPressed()
        awaitUntil { page.view != null && sections() == (0..8).toList() }
        assertFalse(host.requireActivity().isFinishing)
    }

    @Test
    fun aSubCategoryLinkOfAStoreWithNoCategoriesLeavesItsScreenUpWithoutTabs() {
        openStorePage(app) // a guest with an address
        // What would close the app: an exception thrown on the main thread that nothing catches.
        val crashes = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // Corniche Bakery (S4) has no categories in the seed.
            val link = Intent(app, ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", "nana://home?action=sub_category&main=C2&sub=C22&store_id=S4")
            val opened = awaitOnMainLooper { shadowOf(Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, link).setup().get()).nextStartedActivity }!!
            val store = Robolectric.buildActivity(StoreActivity::class.java, opened).setup().get()
            val host = store.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
            val screen = awaitOnMainLooper { host.childFragmentManager.fragments.filterIsInstance<CategoriesFragment>().singleOrNull() }!!
            awaitUntil { ViewModelProvider(screen)[CategoriesViewModel::class.java].state.value.categories != null }
            shadowOf(Looper.getMainLooper()).idle() // the empty list reaches the screen

            assertEquals(emptyList<Throwable>(), crashes)
            assertTrue(screen.isResumed && !store.isFinishing)
            assertEquals(0, screen.requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }
}

package sa.pellario.brands.presentation

import backend.Backend
import com.norlaria.nanamarket.R
import fx.SetStagingBaseUrlUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import sa.pellario.store.presentation.StoreFragment
import testing.awaitOnMainLooper
import testing.awaitUntil
import testing.clickableParent
import testing.openStorePage
import testing.withText

/** A brand tapped on the store page lists its products in the store; a product opens its details; back shows the store page again. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class BrandProductsScreenTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aBrandOfTheStorePageListsItsProductsAndOpensOne() {
        val host = openStorePage(app)
        val page = host.childFragmentManager.fragments.filterIsInstance<StoreFragment>().single()
        fun shown() = StoreFragment.getAdapterOf(page).getItems().map { it.viewType() } to StoreFragment.getMainBindingOf(page).deliveryInfo.text.toString()
        // A guest's page: brands, banners, categories, offers and "Picked for you", under the delivery time.
        awaitUntil { shown().let { (sections, slot) -> sections == (0..8).toList() && slot.isNotEmpty() } }
        val storePage = shown()

        awaitOnMainLooper { host.requireView().withText("Nadec") }!!.clickableParent().performClick()
        val screen = awaitOnMainLooper { host.childFragmentManager.fragments.filterIsInstance<BrandProductsFragment>().singleOrNull() }!!
        val milk = awaitOnMainLooper { screen.view?.withText("Nadec full fat milk 2 L") }!!
        assertEquals(null, screen.requireView().withText("Almarai fresh milk 1 L"))
        assertEquals("Nadec", screen.requireView().findViewById<android.widget.TextView>(R.id.tvHeader).text)

        milk.clickableParent().performClick()
        val details = shadowOf(host.requireActivity()).nextStartedActivity
        assertEquals("com.norlaria.nanamarket.product.ProductItemDetailsActivity", details.component!!.className)

        // Its back button shows the whole store page again: every section and the delivery time.
        screen.requireView().findViewById<android.view.View>(R.id.btnBack).performClick()
        awaitUntil { page.view != null && shown() == storePage }
        assertEquals(storePage, shown())
    }
}

/*
 * Follows a category's offers from the store page. Tapping the Fruits and vegetables tile adds a
 * CategoriesFragment to the host, whose offers row must show Bananas. Its more button then adds a
 * ProductListFragment of the category's offers. That list must hold Bananas, leave out Red apples,
 * and carry the category name as its header.
 */
package sa.pellario.product.presentation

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
import sa.pellario.categories.presentation.CategoriesFragment
import testing.awaitOnMainLooper
import testing.clickableParent
import testing.openStorePage
import testing.withText

/** A category's page shows its offers above its products; their "more" lists all of the category's offers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class CategoryOffersListTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aCategorysOffersOpenItsOffersList() {
        val host = openStorePage(app)

        // The click goes to the clickable ancestor of the tile's label.
        awaitOnMainLooper { host.requireView().withText("Fruits and vegetables") }!!.clickableParent().performClick()
        val screen = awaitOnMainLooper { host.childFragmentManager.fragments.filterIsInstance<CategoriesFragment>().singleOrNull() }!!
        // Bananas are on offer: in the offers row and in the Fruits tab's list.
        awaitOnMainLooper { screen.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.offers)?.withText("Bananas") }!!
        // btnMore sits with the offers row. The wait above ensures the page has loaded before it
        // is clicked.
        screen.requireView().findViewById<android.view.View>(R.id.btnMore).performClick()

        // singleOrNull keeps the wait going until exactly one ProductListFragment is among the
        // host's children.
        val list = awaitOnMainLooper { host.childFragmentManager.fragments.filterIsInstance<ProductListFragment>().singleOrNull() }!!
        awaitOnMainLooper { list.view?.withText("Bananas") }!!
        // Red apples is a product of the same store, so its absence shows the list holds offers
        // only.
        assertEquals(null, list.requireView().withText("Red apples"))
        // The header shows the category the offers came from.
        assertEquals("Fruits and vegetables", list.requireView().findViewById<android.widget.TextView>(R.id.tvHeader).text)
    }
}

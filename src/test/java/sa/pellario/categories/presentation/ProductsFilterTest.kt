/*
 * Drives a category page's filter end to end. The store page is opened, and a category tile leads
 * to a CategoriesFragment. That page's filter button starts ProductsFilterActivity for a result,
 * and the activity is then built by hand from the recorded intent. Ticking a brand and applying
 * sets RESULT_OK. Handing that result back to the host activity must reload the product list
 * without the Almarai milk.
 */
package sa.pellario.categories.presentation

import android.app.Activity
import android.widget.CheckBox
import backend.Backend
import com.norlaria.nanamarket.R
import fx.SetStagingBaseUrlUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import testing.awaitOnMainLooper
import testing.clickableParent
import testing.openStorePage
import testing.withText

/** A category page's filter lists the sub-category's brands and types; the brand applied goes back and the list reloads with it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ProductsFilterTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aBrandAppliedInTheFilterReloadsTheList() {
        val host = openStorePage(app)
        // withText finds the label, and the click goes to its clickable ancestor. That opens the
        // category's page as a child fragment of the host.
        awaitOnMainLooper { host.requireView().withText("Dairy and eggs") }!!.clickableParent().performClick()
        val screen = awaitOnMainLooper { host.childFragmentManager.fragments.filterIsInstance<CategoriesFragment>().singleOrNull() }!!
        // The milk product's row is the anchor from which the filter button of the same page is
        // found.
        val milk: android.view.View = awaitOnMainLooper { screen.view?.withText("Almarai fresh milk 1 L") }!!

        // The filter button of Milk's page.
        generateSequence(milk) { it.parent as? android.view.View }.firstNotNullOf { it.findViewById<android.view.View>(R.id.filter) }.performClick()
        // Robolectric records the start instead of launching it. Its intent is kept so the request
        // can be answered later.
        val asked = shadowOf(host.requireActivity()).nextStartedActivityForResult
        // The filter screen is built from the exact intent the page sent, so it sees the
        // sub-category's data.
        val filter = Robolectric.buildActivity(ProductsFilterActivity::class.java, asked.intent).setup().get()
        // Milk's brands, and its products' types: one on offer, one at its regular price.
        awaitOnMainLooper { filter.findViewById<android.view.View>(R.id.rv_Type_Filters).withText("On offer") }!!
        (awaitOnMainLooper { filter.findViewById<android.view.View>(R.id.rv_Brand_Filters).withText("Nadec") } as CheckBox).isChecked = true
        // Apply is expected to finish the filter with RESULT_OK and a result intent holding the
        // chosen brand.
        filter.findViewById<android.view.View>(R.id.btn_Filter_Apply).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)

        // Delivers the filter's result code and intent to the host activity as the answer to the
        // recorded request. This is the step that makes the page reload.
        shadowOf(host.requireActivity()).receiveResult(asked.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // The lambda returns Unit only once the Almarai milk is gone. The assertion therefore
        // passes only when the reloaded list, narrowed to Nadec, no longer shows it.
        assertEquals(Unit, awaitOnMainLooper { if (screen.requireView().withText("Almarai fresh milk 1 L") == null) Unit else null })
    }
}

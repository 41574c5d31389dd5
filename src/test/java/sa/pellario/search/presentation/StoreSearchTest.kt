/*
 * Drives SearchStoreActivity under Robolectric against the Backend, reaching its SearchFragment
 * inside the activity's nav host. A search starts from the store page's button, from a search
 * link, or from a direct intent, and every path goes through searchScreen, which waits for the
 * store's required data before a test acts. Typing sets the query field and then advances the main
 * looper so the search runs. Results are read from the paging adapter's snapshot rather than from
 * views. List rows are forced through layout before a click so their view holders exist.
 */
package sa.pellario.search.presentation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.arrayMapOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import cart.StoreCart
import com.google.gson.Gson
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import fx.SetStagingBaseUrlUseCase
import java.time.Duration
import nana.client.address.boundaries.entities.AddressEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sa.pellario.store.presentation.StoreActivity
import storemapping.StoreMapper
import testing.awaitOnMainLooper
import testing.awaitUntil
import y8.DeepLinkParams
import y8.DeepLinkType

/**
 * The store search: opened from the store page's search button or a search link; a typed or picked term lists the
 * store's matches, the term is kept in the history until cleared, no match offers a custom product.
 */
@RunWith(RobolectricTestRunner::class)
class StoreSearchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    /**
     * StoreMapper turns the Store model into the entity that the store page and the search intent
     * carry. Only id, name and currency are set.
     */
    private fun store(id: String) = StoreMapper().toStoreEntity(Store().apply { storeId = id; setName("Nana Market Olaya"); currency = "SAR" })

    private fun searchScreen(intent: Intent): SearchFragment {
        val screen = Robolectric.buildActivity(SearchStoreActivity::class.java, intent).setup().get()
        // The cast fails if searchNavHostFragment holds no NavHostFragment. single() fails unless
        // exactly one SearchFragment is among its children.
        val host = screen.supportFragmentManager.findFragmentById(R.id.searchNavHostFragment) as NavHostFragment
        // Returns only once requiredDataResult is set, whether the store's data came back as
        // success or failure, so tests never act on a screen that has not loaded.
        return host.childFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
            .also { search -> awaitUntil { search.searchState.requiredDataResult != null } }
    }

    private fun openFromStorePage(): SearchFragment {
        val address = AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false)
        // Launched from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
        // Robolectric only records the start, so the store page is built from the recorded intent
        // on the next line.
        StoreActivity.launch(app, store("S1"), address, intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK)
        val storePage = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The search button's start is also only recorded, and searchScreen builds the activity
        // from it.
        awaitOnMainLooper { storePage.findViewById<View>(R.id.search) }!!.performClick()
        return searchScreen(shadowOf(app).nextStartedActivity)
    }

    /** Types [text] and lets the field's pause pass. */
    private fun SearchFragment.type(text: String) {
        binding.etSearchQuery.setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /**
     * Titles of the items the paging adapter holds now, with a missing title read as an empty
     * string. No view needs to be laid out for this.
     */
    private fun SearchFragment.results() = productsAdapter.snapshot().items.map { it.product.title.orEmpty() }

    private fun RecyclerView.row(position: Int): View {
        // Measured with unspecified size and laid out at 1000 × 2000 px so the RecyclerView binds
        // rows. findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // the !! then fails.
        measure(0, 0); layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Depth-first search for the first EditText: the view itself first, then each child in order.
     * Returns null if there is none.
     */
    private fun View.firstEditText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).firstEditText() } }

    @Test
    fun aTypedTermListsTheStoresMatchesAndOneOpensItsDetails() {
        val search = openFromStorePage()
        search.type("milk")
        awaitUntil { search.results().isNotEmpty() }

        // Results are sorted before comparing, since only which products match is checked here.
        // Row 0 below is whichever result comes first unsorted.
        assertEquals(listOf("Almarai fresh milk 1 L", "Nadec full fat milk 2 L"), search.results().sorted())
        assertEquals(View.VISIBLE, search.binding.rvSearchResults.visibility)
        // Opening a result starts the product details activity, which is recorded on the
        // application.
        search.binding.rvSearchResults.row(0).performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals("com.norlaria.nanamarket.product.ProductItemDetailsActivity", details.component!!.className)
        // The product travels as JSON in the product extra, and its title must match the first
        // result's.
        assertEquals(search.results()[0], Gson().fromJson(details.getStringExtra("product"), Product::class.java).title)
    }

    @Test
    fun aPopularTermPickedIsSearchedAndKeptInTheHistoryUntilCleared() {
        val search = openFromStorePage()
        awaitUntil { search.mPopularSearchTermsAdapter.currentList.isNotEmpty() }
        // The store's brands, then its categories, by how many of its products each holds.
        assertEquals(listOf("Farm Fresh", "Almarai", "Nadec", "Fruits", "Milk"), search.mPopularSearchTermsAdapter.currentList.map { it.term })

        // Row 2 of rvLatestKeywords is the third popular term, Nadec, so the popular terms fill
        // the list from its first row.
        search.binding.rvLatestKeywords.row(2).performClick()
        // As after typing, 300 ms of main looper time passes before the picked term's search is
        // expected to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        awaitUntil { search.results().isNotEmpty() }
        assertEquals(listOf("Nadec full fat milk 2 L"), search.results())

        // Clearing the query field brings the recent terms back, now holding the Nadec term picked
        // above.
        search.binding.btnClearSearch.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        awaitUntil { search.mSearchHistoryAdapter.currentList.isNotEmpty() }
        // The history holds only the picked term, Nadec.
        assertEquals(listOf("Nadec"), search.mSearchHistoryAdapter.currentList)
        assertEquals(View.VISIBLE, search.binding.rvLatestKeywords.visibility)
        // The history's header comes first; its clear button empties the store's history.
        search.binding.rvLatestKeywords.row(0).findViewById<View>(R.id.btnClear).performClick()
        awaitUntil { search.mSearchHistoryAdapter.currentList.isEmpty() }
        assertEquals(emptyList<String>(), search.mSearchHistoryAdapter.currentList)
    }

    @Test
    fun noMatchOffersACustomProductForTheCart() {
        val search = openFromStorePage()
        search.type("yoghurt")
        // yoghurt matches nothing in S1, so the empty state appears.
        awaitUntil { search.binding.emptySearchLayout.visibility == View.VISIBLE }

        // The header's scene, expanded or collapsed, keeps the empty state the screen shows in place of the recent terms.
        for (progress in listOf(0f, 1f)) {
            // Each of the scene's two ends, progress 0 and 1, is set and laid out before the
            // visibilities are checked.
            search.binding.motionLayout.run { this.progress = progress; measure(0, 0); layout(0, 0, 1000, 2000) }
            assertEquals(View.VISIBLE to View.GONE, search.binding.emptySearchLayout.visibility to search.binding.rvLatestKeywords.visibility)
        }
        // The no-result text is the string resource formatted with the typed term.
        assertEquals(app.getString(R.string.no_product_search_result, "yoghurt"), search.binding.noResultsText.text.toString())
        // Add product opens an AlertDialog, and the first EditText in its view tree takes the
        // product's name.
        search.binding.btnAddProduct.performClick()
        val dialog = awaitOnMainLooper { ShadowDialog.getLatestDialog() as AlertDialog? }!!
        dialog.window!!.decorView.firstEditText()!!.setText("Saffron")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper's pending work so the cart update lands before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The custom product enters S1's cart once, under an id of custom- followed by its name.
        assertEquals(1, StoreCart.quantity("S1", "custom-Saffron"))
    }

    @Test
    fun aSearchLinkOpensTheStoresSearchOnItsTerm() {
        // A bare Activity serves as the host from which the link observer starts the search.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Feeds a Search link for store S1 with the term apples straight to the observer, as a
        // delivered link would arrive.
        DeepLinkViewHelper.linkObserver(host).onChanged(
            Pair(DeepLinkType.Search, DeepLinkParams(arrayMapOf("store_id" to "S1", "search_text" to "apples"))))
        val search = searchScreen(shadowOf(host).nextStartedActivity)
        // As after typing, 300 ms passes before the term's search is expected to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        awaitUntil { search.results().isNotEmpty() }

        // The link's term is written into the query field and searched, and Red apples is the only
        // match.
        assertEquals("apples", search.binding.etSearchQuery.text.toString())
        assertEquals(listOf("Red apples"), search.results())
    }

    @Test
    fun aStoreTheBackendDoesNotKnowIsTold() {
        // Opened directly with STORE_EXTRA set to S99, a store the Backend does not know.
        // searchScreen returns once that failure is in the state.
        searchScreen(Intent(app, SearchStoreActivity::class.java).putExtra("STORE_EXTRA", store("S99")))

        // The failure is shown as a dialog whose message is the Backend's text.
        val dialog = awaitOnMainLooper { ShadowDialog.getLatestDialog() }!!
        assertEquals("No such store", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}

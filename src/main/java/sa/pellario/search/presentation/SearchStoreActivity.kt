/*
 * Hosts the search navigation graph and hands it the caller's store, order, search text and search
 * source. start packs these into the launch intent. onCreate and onNewIntent both read them back
 * through buildNavArgs and set the graph with them as start arguments, so a new intent replaces
 * what the search screen was opened with.
 */
package sa.pellario.search.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.order.Order
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivitySearchStoreBinding
import sa.pellario.store.domain.entity.StoreEntity

@AndroidEntryPoint(AppCompatActivity::class)
class SearchStoreActivity : Hilt_SearchStoreActivity() {

    private lateinit var binding: ActivitySearchStoreBinding

    /**
     * Hold the extras last read by buildNavArgs; each call overwrites all four.
     */
    private var store: StoreEntity? = null
    private var order: Order? = null
    private var searchText: String? = null
    private var searchSource: String? = null

    companion object {
        /**
         * Each key names both the intent extra and the matching navigation argument.
         */
        private const val STORE_EXTRA = "STORE_EXTRA"
        private const val ORDER_EXTRA = "ORDER_EXTRA"
        private const val SEARCH_TEXT_EXTRA = "SEARCH_TEXT_EXTRA"
        private const val SEARCH_SOURCE_EXTRA = "SEARCH_SOURCE_EXTRA"

        fun start(
            context: Context,
            store: StoreEntity?,
            order: Order?,
            searchText: String?,
            searchSource: String,
        ) {
            val intent = Intent(context, SearchStoreActivity::class.java).apply {
                putExtra(STORE_EXTRA, store)
                putExtra(ORDER_EXTRA, order)
                putExtra(SEARCH_TEXT_EXTRA, searchText)
                putExtra(SEARCH_SOURCE_EXTRA, searchSource)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchStoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must follow setContentView, since the nav host fragment is looked up in the inflated
        // layout.
        getNavController().setGraph(R.navigation.search_nav_graph, buildNavArgs())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // buildNavArgs reads intent, so without this the new extras would be ignored.
        setIntent(intent)
        getNavController().setGraph(R.navigation.search_nav_graph, buildNavArgs())
    }

    private fun buildNavArgs(): Bundle {
        // Store and order are read as Parcelables; a missing extra gives null.
        store = intent.getParcelableExtra<StoreEntity?>(STORE_EXTRA)
        order = intent.getParcelableExtra<Order?>(ORDER_EXTRA)
        searchText = intent.getStringExtra(SEARCH_TEXT_EXTRA)
        searchSource = intent.getStringExtra(SEARCH_SOURCE_EXTRA)
        return bundleOf(
            STORE_EXTRA to store,
            ORDER_EXTRA to order,
            SEARCH_TEXT_EXTRA to searchText,
            SEARCH_SOURCE_EXTRA to searchSource,
        )
    }

    private fun getNavController(): NavController {
        // Throws if no fragment with this id is present or if it is not a NavHostFragment.
        return (supportFragmentManager.findFragmentById(R.id.searchNavHostFragment) as NavHostFragment).navController
    }
}

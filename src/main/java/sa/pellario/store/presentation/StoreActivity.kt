package sa.pellario.store.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.AddCustomProductDialogFragment
import com.norlaria.nanamarket.product.model.Product

import dagger.hilt.android.AndroidEntryPoint

import r8.ActivityStoreBinding

import nana.client.address.boundaries.entities.AddressEntity

import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.traceperformance.PerformanceTrace

import extensions.openCart
import session.StoreSession

@AndroidEntryPoint(AppCompatActivity::class)
class StoreActivity : Hilt_StoreActivity(), OnLinkListener {

    /**
     * Holds a reference to all views of the inflated layout.
     */
    private lateinit var binding: ActivityStoreBinding

    /**
     * Starts [StoreActivity] with the given arguments passed as intent extras.
     */
    companion object Launcher {
        /**
         * Each extra key written here must match the key read back in buildNavArgs, store, address
         * or isFromDeepLink.
         */
        fun launch(
            context: Context,
            storeEntity: StoreEntity,
            addressEntity: AddressEntity,
            openCustomProduct: Boolean = false,
            intentFlags: Int = -1,
            categoryId: String? = null,
            subCategoryId: String? = null,
            isFromDeepLink: Boolean = false,
            categoryEntities: ArrayList<StoreCategoryEntity>? = null,
            searchText: String? = null,
            storeViewedPerformanceTrace: PerformanceTrace? = null,
            storeContentFullLoadedPerformanceTrace: PerformanceTrace? = null,
            viewedFrom: String? = null,
            skipUserCheckout: Boolean? = false,
            product: Product? = null,
            brandEntity: StoreBrandEntity? = null,
            deepLink: String? = null,
            openStoreCart: Boolean = false,
        ) {
            val storeActivity = Intent(
                context,
                StoreActivity::class.java
            )
            // -1 means keep the default flags; any other value replaces all flags rather than
            // adding to them.
            if (intentFlags != -1) storeActivity.flags = intentFlags
            storeActivity.putExtra("IS_FROM_DEEP_LINK", isFromDeepLink)
            storeActivity.putExtra("DEEP_LINK", deepLink)
            storeActivity.putExtra("STORE_ENTITY", storeEntity)
            storeActivity.putExtra("ADDRESS_ENTITY", addressEntity)
            storeActivity.putExtra("OPEN_CUSTOM_PRODUCT", openCustomProduct)
            storeActivity.putExtra("CATEGORY_ID_EXTRA", categoryId)
            storeActivity.putExtra("SUBCATEGORY_ID_EXTRA", subCategoryId)
            storeActivity.putExtra("Brand_EXTRA", brandEntity)
            // A null list is stored as null and read back as null, not as an empty list.
            storeActivity.putParcelableArrayListExtra(
                "CATEGORIES_EXTRA",
                categoryEntities
            )
            storeActivity.putExtra("SEARCH_TEXT_EXTRA", searchText)
            storeActivity.putExtra(
                "STORE_VIEWED_PERFORMANCE_TRACE",
                storeViewedPerformanceTrace
            )
            storeActivity.putExtra(
                "STORE_CONTENT_FULL_LOADED_PERFORMANCE_TRACE",
                storeContentFullLoadedPerformanceTrace
            )
            storeActivity.putExtra(
                "VIEWED_FROM",
                viewedFrom
            )
            // A null here reads back as false through getBooleanExtra.
            storeActivity.putExtra("SKIP_USER_CHECKOUT", skipUserCheckout)
            storeActivity.putExtra(
                "PRODUCT",
                product
            )
            storeActivity.putExtra(
                "OPEN_STORE_CART",
                openStoreCart
            )
            // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK in
            // intentFlags.
            context.startActivity(storeActivity)
        }
    }

    /**
     * Called when the activity is first created.  This is where you should do all of your normal
     * static set up: create views, bind data to lists, and so on.  This method is passed a
     * parameter containing the previous state of the activity as it was most recently frozen.
     * Always followed by onStart().
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     * shut down then this Bundle contains the data it most recently supplied in
     * onSaveInstanceState(Bundle). Note: Otherwise, it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before navController is used, because it finds the
        // NavHostFragment by id in this layout.
        binding = ActivityStoreBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // buildNavArgs throws IllegalArgumentException when the STORE_ENTITY or ADDRESS_ENTITY
        // extra is missing, so the activity fails here before the session starts.
        navController.setGraph(
            R.navigation.store_nav_graph,
            buildNavArgs(),
        )
        // Paired with StoreSession.end() in onDestroy.
        StoreSession.start(
            store.id,
            address
        )
        if (savedInstanceState == null) openRequested()
    }

    /** Opens what the store was launched for beyond its page: a category, a brand, the custom product or the cart. */
    private fun openRequested() {
        intent.getStringExtra("CATEGORY_ID_EXTRA")?.let { id ->
            navController.navigate(R.id.categoriesFragment, bundleOf("store" to store, "storeCode" to store.id, "categoryId" to id,
                "subcategoryId" to intent.getStringExtra("SUBCATEGORY_ID_EXTRA")))
        }
        intent.getParcelableExtra<StoreBrandEntity>("Brand_EXTRA")?.let { brand ->
            navController.navigate(R.id.brandProductsFragment, bundleOf("store" to store, "brand" to brand))
        }
        if (intent.getBooleanExtra("OPEN_CUSTOM_PRODUCT", false)) {
            AddCustomProductDialogFragment.newInstance(store.id).show(supportFragmentManager, "AddCustomProductDialogFragment${store.id}")
        }
        if (intent.getBooleanExtra("OPEN_STORE_CART", false)) openCart(store, "Deeplink")
    }

    override fun onDestroy() {
        // The session is ended before super tears down the activity.
        StoreSession.end()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Only deep-link launches rebuild the graph, which replaces the current back stack with a
        // fresh start destination.
        if (isFromDeepLink) {
            navController.setGraph(
                R.navigation.store_nav_graph,
                buildNavArgs(),
            )
            StoreSession.start(
                store.id,
                address
            )
        }
    }

    /**
     * Provides access to the [NavController] associated with the [NavHostFragment] of the
     * [R.id.navHostFragment].
     */
    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    /**
     * Builds the start destination arguments for the [R.navigation.store_nav_graph].
     */
    private fun buildNavArgs() = bundleOf(
        "STORE_ENTITY" to store,
        "ADDRESS_ENTITY" to address,
        "OPEN_CUSTOM_PRODUCT" to intent.getBooleanExtra(
            "OPEN_CUSTOM_PRODUCT",
            false
        ),
        "CATEGORY_ID_EXTRA" to intent.getStringExtra("CATEGORY_ID_EXTRA"),
        "SUBCATEGORY_ID_EXTRA" to intent.getStringExtra("SUBCATEGORY_ID_EXTRA"),
        "CATEGORIES_EXTRA" to intent.getParcelableArrayListExtra<StoreCategoryEntity>(
            "CATEGORIES_EXTRA"
        ),
        "Brand_EXTRA" to intent.getParcelableExtra<StoreBrandEntity>("Brand_EXTRA"),
        "SEARCH_TEXT_EXTRA" to intent.getStringExtra("SEARCH_TEXT_EXTRA"),
        "DEEP_LINK" to intent.getStringExtra("DEEP_LINK"),
        "STORE_VIEWED_PERFORMANCE_TRACE" to intent.getParcelableExtra<PerformanceTrace>(
            "STORE_VIEWED_PERFORMANCE_TRACE"
        ),
        "STORE_CONTENT_FULL_LOADED_PERFORMANCE_TRACE" to intent.getParcelableExtra<PerformanceTrace>(
            "STORE_CONTENT_FULL_LOADED_PERFORMANCE_TRACE"
        ),
        "VIEWED_FROM" to intent.getStringExtra("VIEWED_FROM"),
        "SKIP_USER_CHECKOUT" to intent.getBooleanExtra(
            "SKIP_USER_CHECKOUT",
            false
        ),
        "PRODUCT" to intent.getParcelableExtra<Product>(
            "PRODUCT"
        ),
        "OPEN_STORE_CART" to intent.getBooleanExtra(
            "OPEN_STORE_CART",
            false
        )
    )

    /**
     * Retrieves the [StoreEntity] that was passed as an argument (i.e., extra) to the [StoreActivity].
     */
    private val store
        get() = intent.getParcelableExtra<StoreEntity>("STORE_ENTITY")
            ?: throw IllegalArgumentException("${StoreActivity::class.java.simpleName} intent must contains valid STORE extra.")

    /**
     * Retrieves the [AddressEntity] that was passed as an argument (i.e., extra) to the [StoreActivity].
     */
    private val address
        get() = intent.getParcelableExtra<AddressEntity>("ADDRESS_ENTITY")
            ?: throw IllegalArgumentException("${StoreActivity::class.java.simpleName} intent must contains valid ADDRESS extra.")

    /**
     * False when the extra is absent.
     */
    val isFromDeepLink
        get() = intent.getBooleanExtra(
            "IS_FROM_DEEP_LINK",
            false
        )

    /**
     * Links reported through OnLinkListener are passed straight to openLink.
     */
    override fun onLink(link: String) {
        openLink(link)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Called after super so it applies to the activity exit that back may have just started.
        // When back only pops a fragment, no activity transition is pending.
        overridePendingTransition(
            R.anim.stay,
            R.anim.slide_in_from_top
        )
    }
}

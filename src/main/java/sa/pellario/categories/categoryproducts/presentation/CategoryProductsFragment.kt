/*
 * Shows one category of a store: an offers strip, its sub-categories as tabs, and the picked
 * sub-category's paged products, which a search box can replace with search results. When the view
 * is created, it asks the view model for the store, banners and sub-categories. The state flow
 * fills the offers once and builds the tabs once; selecting a tab, or finding none, sets
 * subcategory and calls loadProducts. loadProducts, searchProducts and the filter result each
 * cancel productsJob before starting a new collection, so only the latest one feeds the adapter.
 * Cart changes arrive through EventBus while the view exists.
 */
package sa.pellario.categories.categoryproducts.presentation

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.PagingData
import callbacks.ProductActionCallbacks
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import dagger.hilt.android.AndroidEntryPoint
import events.AddItemEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presentation.CategoryProductsIntent
import r8.FragmentCategoryProductsBinding
import sa.pellario.categories.presentation.CategoriesFragment
import sa.pellario.categories.presentation.ProductsFilterActivity
import utils.ActivationKeys
import sa.pellario.product.domain.ProductEntity
import sa.pellario.product.presentation.ProductsAdapter
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.store.presentation.SharedStoreViewModel
import sa.pellario.traceperformance.PerformanceTrace
import utils.AppStateUtils

/**
 * A category's page of the categories screen: its offers, its sub-categories as tabs and the picked
 * one's products, filtered and sorted as the filter screen last left them.
 */
@AndroidEntryPoint(Fragment::class)
class CategoryProductsFragment : Hilt_CategoryProductsFragment(), ProductActionCallbacks {
    private var binding: FragmentCategoryProductsBinding? = null
    private val viewModel: CategoryProductsViewModel by viewModels()
    private val sharedViewModel: SharedStoreViewModel by activityViewModels()
    /**
     * The arguments are read lazily on first use. newInstance always puts store and category, and
     * the !! throws if the fragment is created without them.
     */
    @Suppress("DEPRECATION")
    private val store: StoreEntity by lazy { requireArguments().getParcelable("store")!! }
    @Suppress("DEPRECATION")
    private val category: StoreCategoryEntity by lazy { requireArguments().getParcelable("category")!! }
    @Suppress("DEPRECATION")
    private val categoriesTrace: PerformanceTrace? by lazy { requireArguments().getParcelable("categoriesTrace") }
    @Suppress("DEPRECATION")
    private val productsTrace: PerformanceTrace? by lazy { requireArguments().getParcelable("productsTrace") }
    private lateinit var productsAdapter: ProductsAdapter
    /**
     * The sub-category whose products are listed. It is null until the tabs are shown, and while
     * it is null loadProducts and openFilter do nothing.
     */
    private var subcategory: StoreCategoryEntity? = null
    /**
     * The single running products collection. Each load or search cancels it first, so an older,
     * slower flow cannot overwrite the list.
     */
    private var productsJob: Job? = null

    /** The filter screen's result: the list reloads with the filter it saved for the sub-category. */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // The selection is looked up by sub-category id. With no entry, brands and types are empty
        // and the sort is null.
        val selection = CategoriesFragment.cache[subcategory?.id]
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.handleIntent(CategoryProductsIntent.FilterAndSortClicked(selection?.brands.orEmpty(), selection?.sortOrder,
                selection?.types.orEmpty(), null))
        }
        // Runs right after the intent's coroutine is launched, not after it finishes. The reload
        // reads the cache directly rather than the view model's state.
        loadProducts()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentCategoryProductsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered on each view creation and unregistered in onDestroyView, so the two calls
        // stay paired when the view is recreated.
        EventBus.getDefault().register(this)
        val binding = binding!!
        // AppController.currentStore must be set by now, or the !! throws.
        productsAdapter = ProductsAdapter(AppStateUtils.createStatistic(10, "", category.id, null, null),
            AppController.currentStore!!, this, ::openProductDetails)
        binding.products.adapter = productsAdapter
        binding.filter.setOnClickListener { openFilter() }
        // Each edit reruns the query, and clearing the text to blank brings back the
        // sub-category's products.
        binding.search.doAfterTextChanged { text -> if (text.isNullOrBlank()) loadProducts() else searchProducts(text.toString()) }
        binding.subcategories.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                subcategory = tab.tag as StoreCategoryEntity
                loadProducts()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        viewLifecycleOwner.lifecycleScope.launch {
            // StoreSelected is awaited first. After it, the banners load in a child coroutine
            // while the sub-categories request runs alongside.
            viewModel.handleIntent(CategoryProductsIntent.StoreSelected(store))
            launch { viewModel.handleIntent(CategoryProductsIntent.SubCategoryBannersRequested(category.id)) }
            viewModel.handleIntent(CategoryProductsIntent.SubcategoriesRequested(category.id))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                state.products?.fold({}, { offers ->
                    binding.offers.visibility = if (offers.items.isEmpty()) View.GONE else View.VISIBLE
                    // The offers adapter is created only on the first success; later states only
                    // change the strip's visibility.
                    if (binding.offers.adapter == null) binding.offers.adapter =
                        CategoryOffersAdapter(offers, AppController.currentStore!!, ::openOffers)
                })
                // Tabs are built once. After the first build tabCount is nonzero, and a category
                // without sub-categories sets subcategory, so later states cannot add the tabs
                // twice.
                if (binding.subcategories.tabCount == 0 && subcategory == null) state.subcategories?.fold({}, ::showSubcategories)
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        binding = null
        // Clearing it lets a recreated view build its tabs again through the guard in
        // onViewCreated.
        subcategory = null
    }

    /** Tabs for the sub-categories (the one the link named picked); a category without them shows its own products. */
    private fun showSubcategories(subcategories: List<StoreCategoryEntity>) {
        categoriesTrace?.stop()
        val tabs = binding!!.subcategories
        tabs.visibility = if (subcategories.isEmpty()) View.GONE else View.VISIBLE
        if (subcategories.isEmpty()) {
            // With no sub-categories, the category itself stands in, so its own products load and
            // the filter uses its id.
            subcategory = category
            loadProducts()
            return
        }
        // The tab named by the subcategoryId argument is selected; an id that is not found gives
        // -1, which is raised to 0. For ids [a, b, c] and argument c, the third tab is picked; for
        // a null argument, the first.
        val initial = subcategories.indexOfFirst { it.id == requireArguments().getString("subcategoryId") }.coerceAtLeast(0)
        // Adding a tab with selected true fires onTabSelected, which sets subcategory and loads
        // its products.
        subcategories.forEachIndexed { index, sub ->
            tabs.addTab(tabs.newTab().setText(sub.title).setTag(sub), index == initial)
        }
    }

    private fun loadProducts() {
        val sub = subcategory ?: return
        val selection = CategoriesFragment.cache[sub.id]
        productsJob?.cancel()
        productsJob = viewLifecycleOwner.lifecycleScope.launch {
            // An empty sort order counts as no sort.
            val sortOrder = selection?.sortOrder?.takeIf { it.isNotEmpty() }
            // Lists are joined with commas, and empty ones are sent as null: brands [b1, b2] go as
            // "b1,b2", and [] as null. The sort field is "price" only when a sort order is set, so
            // "asc" sends "price" and "asc", while no sort sends null for both.
            viewModel.getSubcategoryProducts(sub.title.orEmpty(), sub.id, selection?.brands?.joinToString(",")?.takeIf { it.isNotEmpty() }, null,
                sortOrder?.let { "price" }, selection?.types?.joinToString(",")?.takeIf { it.isNotEmpty() }, sortOrder)
                .collectLatest {
                    productsTrace?.stop()
                    productsAdapter.submitData(it)
                }
        }
    }

    /** The store's products that the typed text finds, in place of the sub-category's; none found leaves the list empty. */
    private fun searchProducts(query: String) {
        productsJob?.cancel()
        productsJob = viewLifecycleOwner.lifecycleScope.launch {
            // A failed search submits nothing and leaves the list as it was. Each found product
            // gets its position in the results as its index.
            viewModel.searchProducts(query).collectLatest { found ->
                found.fold({ null }, { it })?.let { productsAdapter.submitData(PagingData.from(it.items.mapIndexed { i, p -> ProductEntity(p, i) })) }
            }
        }
    }

    private fun openFilter() {
        val sub = subcategory ?: return
        // Two ids go with the intent: the sub-category's own, and the page category's as the
        // section.
        filterLauncher.launch(Intent(requireContext(), ProductsFilterActivity::class.java)
            .putExtra(ActivationKeys.CATEGORY_ID_EXTRA, sub.id)
            .putExtra(ActivationKeys.SECTION_ID_EXTRA, category.id))
    }

    /** The offers' "more": the category's offers list. */
    private fun openOffers() {
        findNavController().navigate(R.id.productListFragment, bundleOf("store" to store, "category" to category, "source" to "offers"))
    }

    private fun openProductDetails(item: sa.pellario.product.domain.ProductEntity, statistic: Statistic?) {
        startActivity(Intent(requireContext(), ProductItemDetailsActivity::class.java)
            .putExtra("product", Gson().toJson(item.product, Product::class.java))
            .putExtra("SHARED_STATISTIC", Gson().toJson(statistic, Statistic::class.java)))
    }

    /** A product's count in the cart changed: its row and the cart bar redraw. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddItem(event: AddItemEvent) {
        // Sets the shared signal LiveData. Setting value needs the main thread, which the MAIN
        // thread mode provides.
        sharedViewModel.getSignal().value = true
        // Only the items loaded so far are searched. A product that is not loaded yet gives -1,
        // and no row is redrawn.
        val index = productsAdapter.snapshot().items.indexOfFirst { it.product.pro_id == event.productId }
        if (index != -1) productsAdapter.notifyItemChanged(index)
    }

    companion object {
        fun newInstance(store: StoreEntity, category: StoreCategoryEntity, subcategoryId: String?,
                        categoriesTrace: PerformanceTrace?, productsTrace: PerformanceTrace?) = CategoryProductsFragment().apply {
            // Nullable arguments are stored as null. The pager passes a sub-category and traces
            // only for the initial category.
            arguments = bundleOf("store" to store, "category" to category, "subcategoryId" to subcategoryId,
                "categoriesTrace" to categoriesTrace, "productsTrace" to productsTrace)
        }
    }
}

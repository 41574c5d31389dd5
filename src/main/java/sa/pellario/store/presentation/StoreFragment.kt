/*
 * Drives the store page. load() sends a StoreIntent for each section to the view model, and each
 * intent runs in its own coroutine. StoreStateCollector reads the view model's state and calls
 * back into the on...Success and on...Failed methods. Most successes with data become StoreItems
 * handed to StoreAdapter through show(). Favourites and buy-again go to their own adapter methods,
 * and each failure is logged and toasted. When the view model's call count reaches 0, the content
 * trace stops and the scroll toggle turns on. Rendered sections are tracked for analytics only
 * once per fragment instance.
 */
package sa.pellario.store.presentation

import com.norlaria.nanamarket.favourite.view.FavouritePastActivity
import utils.ActivationKeys
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AddressAnalytics
import callbacks.ProductActionCallbacks
import com.google.gson.Gson
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import sa.pellario.search.presentation.SearchStoreActivity
import kotlinx.coroutines.launch
import logging.Logger
import nana.client.address.boundaries.entities.AddressEntity
import r8.FragmentStoreBinding
import r8.StoreContentBinding
import sa.pellario.core.exception.Failure
import sa.pellario.store.domain.entity.CartStatusEntity
import sa.pellario.store.domain.entity.FirstTimeSlotEntity
import sa.pellario.store.domain.entity.ProductsEntity
import sa.pellario.store.domain.entity.StoreBannerEntity
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.store.traceperformace.StoreContentFullLoadedPerformanceTrace
import sa.pellario.store.traceperformace.StoreViewedPerformanceTrace
import sa.pellario.traceperformance.PerformanceTrace
import storage.StoreDatabase

/**
 * The store page, start of store_nav_graph: the store's delivery time, banners, categories, brands,
 * offers, products (or recommended products), and the user's favourites and buy-again products,
 * each section loaded on its own; a section that fails says so and the others still show.
 */
class StoreFragment : Fragment(), ProductActionCallbacks {

    /**
     * The view model is created lazily through provider objects that are given this fragment.
     */
    private val viewModel: StoreViewModel by createViewModelLazy(
        StoreViewModel::class,
        ViewModelStoreProvider(this),
        CreationExtrasProvider(null, this),
        ViewModelFactoryProvider(this)
    )
    /**
     * Set in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mainBinding: FragmentStoreBinding
    /**
     * Read through mainBinding on every access, so it always belongs to the current view.
     */
    val contentBinding: StoreContentBinding
        get() = mainBinding.content
    /**
     * Rebuilt in each onViewCreated, so a returning view gets a fresh adapter.
     */
    lateinit var adapter: StoreAdapter
    /**
     * Holds the latest state passed to onUiStateChanged. It is reset when a new view is created.
     */
    var uiState = StoreUiState()
        private set
    /**
     * true only while the app bar's offset is 0, which means fully expanded.
     */
    var appbarExpandedState = true
        private set
    /**
     * Starts false and is set true once every section call has finished.
     */
    private var scrollToggleEnabled by EnabledProperty(false, this)
    /**
     * Belongs to the fragment rather than its view, so returning from another screen does not send
     * a section's event again.
     */
    private val trackedSections = mutableSetOf<Int>()

    /**
     * The !! throws if the caller left out the argument. The same holds for ADDRESS_ENTITY below.
     */
    private val store: StoreEntity by lazy { requireArguments().getParcelable("STORE_ENTITY")!! }
    private val address: AddressEntity by lazy { requireArguments().getParcelable("ADDRESS_ENTITY")!! }
    /** The saved store model the product lists price with; a store never saved gets its id and currency. */
    private val storeModel: Store by lazy {
        // StoreDatabase.getStore returns null for a store never saved, and then only the id and
        // the currency are filled in.
        StoreDatabase.getStore(store.id) ?: Store().apply {
            storeId = store.id
            currency = store.currency
        }
    }
    private val storeViewedTrace: PerformanceTrace by lazy {
        // A trace passed in by the caller keeps its earlier start. Otherwise a new trace starts at
        // the first read.
        requireArguments().getParcelable("STORE_VIEWED_PERFORMANCE_TRACE") ?: StoreViewedPerformanceTrace().also { it.start() }
    }
    private val contentLoadedTrace: PerformanceTrace by lazy {
        requireArguments().getParcelable("STORE_CONTENT_FULL_LOADED_PERFORMANCE_TRACE")
            ?: StoreContentFullLoadedPerformanceTrace().also { it.start() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both traces are read here so they exist and are started before any request. Otherwise
        // the content trace would first be created when the count reaches 0, and so be started and
        // stopped together.
        storeViewedTrace
        contentLoadedTrace
        mainBinding = FragmentStoreBinding.inflate(inflater, container, false)
        return mainBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = StoreAdapter(
            handler = Handler(Looper.getMainLooper()),
            onCategoryItemClickListener = CategoryItemClickReference(this),
            onMoreOffersClickListener = MoreOffersClickReference(this),
            onMoreFavouriteClicked = MoreFavouriteClickReference(this),
            onMoreBuyAgainClicked = MoreBuyAgainClickReference(this),
            onBannerClickListener = StoreBannerClickReference(this),
            onBannerViewedListener = StoreBannerViewReference(this),
            onBrandsItemClickListener = BrandsItemClickReference(this),
            productActions = this,
            onMoreRecommendedProductsClickListener = MoreRecommendedProductsClickReference(this),
        )
        mainBinding.storeName.text = store.name
        mainBinding.back.setOnClickListener { requireActivity().onBackPressed() }
        mainBinding.search.setOnClickListener { openSearch() }
        // An offset of 0 means fully expanded. Any other offset marks the app bar as collapsed.
        mainBinding.appBar.addOnOffsetChangedListener { _, offset -> appbarExpandedState = offset == 0 }
        // Pull-to-refresh sends every section's intent again.
        mainBinding.swipeRefreshLayout.setOnRefreshListener { load() }
        mainBinding.scrollToggle.setOnClickListener {
            contentBinding.storeRecycler.scrollToPosition(0)
            // The list jumps to the top first and then the click is reported.
            send(StoreIntent.FabClicked(true, null, null))
        }
        contentBinding.storeRecycler.layoutManager = LinearLayoutManager(requireContext())
        contentBinding.storeRecycler.adapter = adapter
        contentBinding.storeRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Visibility is recorded only when scrolling stops, not on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) recordVisibleSections()
            }
        })
        // Reacts when the pending-call count it reports reaches 0: it stops the content trace,
        // calls stopAPIsCallStack on the view model, enables the toggle and records what is on
        // screen.
        viewModel.apisCallStack.observe(viewLifecycleOwner) { left ->
            if (left == 0) {
                contentLoadedTrace.stop()
                viewModel.stopAPIsCallStack()
                scrollToggleEnabled = true
                send(StoreIntent.FabDisplayed(null, null))
                recordVisibleSections()
            }
        }
        // A new view (back from a screen the page opened) shows every section the view model holds again.
        uiState = StoreUiState()
        // collect suspends until the view's lifecycle scope is cancelled, when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.state.collect(StoreStateCollector(this@StoreFragment)) }
        viewLifecycleOwner.lifecycleScope.launch { AdapterStateCoroutine(adapter, this@StoreFragment).invokeSuspend() }
        viewLifecycleOwner.lifecycleScope.launch { PropertyChangedCoroutine(this@StoreFragment).invokeSuspend() }
        // Sent before load(), so its coroutine starts before any section's intent.
        send(StoreIntent.SetActiveStore(store, address, address.id))
        load()
        // This trace stops once the view is set up and the requests are sent, not when data
        // arrives.
        storeViewedTrace.stop()
    }

    /** Asks for every section; each loads and renders on its own. */
    private fun load() {
        // This is null when the view model has no country yet, and it is passed on as null.
        val country = viewModel.currentCountry.value?.countryCode
        val id = store.id
        val type = store.storeBranchId
        val name = store.marketSegment
        send(StoreIntent.FirstTimeSlot(id, country, name))
        send(StoreIntent.StoreBanners(id))
        send(StoreIntent.StoreCategories(id, true, true, country, type, name))
        send(StoreIntent.StoreBrands(id))
        send(StoreIntent.OfferProducts(id, country, type, name))
        send(StoreIntent.StoreProducts(id, country, type, name))
        // Unlike the other intents, this one carries only the country.
        send(StoreIntent.RecommendedProducts(country))
        send(StoreIntent.BuyAgainProducts(id, country, type, name))
        send(StoreIntent.FavouriteProducts(id, country, type, name))
        send(StoreIntent.CheckCart(id))
    }

    private fun send(intent: StoreIntent) {
        // Each intent gets its own coroutine in the view's scope, so intents don't wait for each
        // other and are cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.handleIntent(intent) }
    }

    fun onUiStateChanged(state: StoreUiState) {
        uiState = state
    }

    fun onFirstTimeSlotLoaded(slot: FirstTimeSlotEntity) {
        // Non-null parts are joined with " · ". A message "Today" with no price gives "Today", and
        // both null give an empty string.
        mainBinding.deliveryInfo.text = listOfNotNull(slot.deliveryMsg, slot.priceTxt).joinToString(" · ")
    }

    fun onFirstTimeSlotError(failure: Failure) = showSectionFailure(R.string.store_delivery_section, failure)

    fun onStoreBannersSuccess(banners: List<StoreBannerEntity>) {
        // An empty list adds no row.
        if (banners.isNotEmpty()) show(StoreItem.BannersItem(banners))
    }

    fun onStoreBannersFailed(failure: Failure) = showSectionFailure(R.string.store_banners_section, failure)

    fun onStoreCategoriesSuccess(categories: List<StoreCategoryEntity>) {
        if (categories.isEmpty()) return
        // The header goes in before its items, and the same order holds for the sections below.
        show(StoreItem.CategoriesHeaderItem(store))
        show(StoreItem.CategoriesItem(categories, store.categoryStyleEntity, getString(R.string.store_categories_section)))
    }

    fun onStoreCategoriesFailed(failure: Failure) = showSectionFailure(R.string.store_categories_section, failure)

    fun onStoreBrandsSuccess(brands: List<StoreBrandEntity>) {
        // The store's showBrands flag must be on and the list must be non-empty.
        if (!store.showBrands || brands.isEmpty()) return
        show(StoreItem.BrandsHeaderItem(store))
        show(StoreItem.BrandsItem(store.showBrandsTitles, brands))
    }

    fun onStoreBrandsFailed(failure: Failure) = showSectionFailure(R.string.brands_section, failure)

    fun onStoreOfferProductsSuccess(offers: ProductsEntity) {
        if (offers.products.isEmpty()) return
        // With no category from the server, the more link gets one with id "offers" and isOffer
        // true.
        show(StoreItem.MoreOffersItem(store, offers.category ?: StoreCategoryEntity("offers", isOffer = true)))
        show(StoreItem.OffersItem(storeModel, offers.products.toMutableList()))
    }

    fun onStoreOfferProductsFailed(failure: Failure) = showSectionFailure(R.string.store_offers_section, failure)

    fun onStoreProductsSuccess(products: ProductsEntity) {
        if (products.products.isEmpty()) return
        show(StoreItem.SuggestedHeaderItem(store))
        show(StoreItem.PickedForYouItem(storeModel, products.products.toMutableList()))
    }

    fun onStoreProductsFailed(failure: Failure) = showSectionFailure(R.string.suggest_products, failure)

    fun onStoreRecommendedProductsSuccess(products: ProductsEntity) {
        if (products.products.isEmpty()) return
        show(StoreItem.RecommendedHeaderItem(store))
        show(StoreItem.RecommendedItem(storeModel, products.products.toMutableList()))
    }

    fun onStoreRecommendedProductsFailed(failure: Failure) = showSectionFailure(R.string.store_recommended_products_section, failure)

    fun onStoreFavouriteCategorySuccess(category: StoreCategoryEntity) {
        // These bypass show(), so the section is recorded separately. category.products may be
        // null.
        adapter.updateFavouritesProducts(storeModel, store, category.products)
        recordSection(StoreItem.SECTION_FAVOURITES)
    }

    fun onStoreFavouriteCategoryFailed(failure: Failure) = showSectionFailure(R.string.favourite, failure)

    fun onStoreBuyAgainCategorySuccess(category: StoreCategoryEntity) {
        adapter.updateBuyAgainProducts(storeModel, store, category.products)
        recordSection(StoreItem.SECTION_BUY_AGAIN)
    }

    fun onStoreBuyAgainCategoryFailed(failure: Failure) = showSectionFailure(R.string.previous_order_item, failure)

    fun onCheckCartStatusForNotPaidOrderSuccess(status: CartStatusEntity) {
        // The banner shows only when there is an unpaid order id, and its text is set only then.
        mainBinding.notPaidOrder.isVisible = status.notPaidOrderId != null
        status.notPaidOrderId?.let { mainBinding.notPaidOrder.text = getString(R.string.store_not_paid_order, it) }
    }

    fun onCheckCartStatusForNotPaidOrderFailed(failure: Failure) {
        // A cart failure is only logged; unlike the sections, it shows no toast.
        Logger.log("Cart status of store ${store.id} failed: $failure")
    }

    private fun show(item: StoreItem) {
        // The item goes to the adapter first, so the recorded section is already in the list.
        adapter.insertOrUpdateItem(item)
        recordSection(item.getSectionType())
    }

    /** A section that failed says so; the others stay as they are. */
    private fun showSectionFailure(@StringRes section: Int, failure: Failure) {
        // The failure is logged, and a short toast names the section that failed.
        Logger.log("Store ${store.id}: ${getString(section)} failed: $failure")
        Toast.makeText(requireContext(), getString(R.string.store_section_failed, getString(section)), Toast.LENGTH_SHORT).show()
    }

    private fun visibleRange(): IntRange? {
        val layoutManager = contentBinding.storeRecycler.layoutManager as? LinearLayoutManager ?: return null
        val first = layoutManager.findFirstVisibleItemPosition()
        // Returns null when the layout manager is not linear or no row is visible (first is -1).
        // Rows 2 to 5 on screen give 2..5.
        return if (first < 0) null else first..layoutManager.findLastVisibleItemPosition()
    }

    private fun recordVisibleSections() {
        // The range is computed now, before the coroutine starts.
        viewLifecycleOwner.lifecycleScope.launch(block = SectionsRenderedEventCoroutine(visibleRange(), this))
    }

    private fun recordSection(section: Int) {
        // post runs after the adapter change has been laid out, so the visible range includes the
        // new item. The view check skips the run if the view was destroyed in the meantime.
        contentBinding.storeRecycler.post {
            if (view != null) SendSectionRenderedEventCoroutine(visibleRange(), this, section).invokeSuspend()
        }
    }

    /** Sends a section's rendered event once per page. */
    fun recordSectionTrack(sectionId: Int) {
        // add returns false for an id already in the set. Section 3 is therefore tracked once,
        // however many times it renders.
        if (trackedSections.add(sectionId)) AddressAnalytics.getInstance().track("store_section_rendered", "store=${store.id} section=$sectionId")
    }

    override fun onProductClicked(product: Product) {
        // The product is passed as a JSON string.
        startActivity(
            Intent(requireContext(), ProductItemDetailsActivity::class.java)
                .putExtra("product", Gson().toJson(product))
        )
    }

    private fun openSearch() {
        startActivity(
            Intent(requireContext(), SearchStoreActivity::class.java)
                .putExtra("STORE_EXTRA", store)
                .putExtra("SEARCH_SOURCE_EXTRA", "store")
        )
    }

    /** The user's favourites, buy-again or recommended products of the store, on FavouritePastActivity. */
    private fun openFavourites(action: String) {
        // The action string picks which list the activity shows.
        startActivity(Intent(requireContext(), FavouritePastActivity::class.java).setAction(action))
    }

    /** Opens the store's product list of one kind (offers, a category's). */
    private fun openProductList(source: String, category: StoreCategoryEntity? = null) {
        // category may be null, for example when a product list has no category.
        findNavController().navigate(R.id.productListFragment, bundleOf("store" to store, "source" to source, "category" to category))
    }

    companion object {
        /**
         * These give code that holds only a fragment reference access to its private members.
         */
        fun getStoreViewModelOf(fragment: StoreFragment): StoreViewModel = fragment.viewModel

        fun getStoreEntityOf(fragment: StoreFragment): Store = fragment.storeModel

        fun getMainBindingOf(fragment: StoreFragment): FragmentStoreBinding = fragment.mainBinding

        fun getAdapterOf(fragment: StoreFragment): StoreAdapter = fragment.adapter

        /**
         * getOrNull turns an out-of-range position, such as -1 from a removed row, into a null
         * categoryId.
         */
        fun onCategorySelected(fragment: StoreFragment, position: Int, categories: List<StoreCategoryEntity>) {
            fragment.findNavController().navigate(
                R.id.categoriesFragment,
                bundleOf(
                    "store" to fragment.store,
                    "storeCode" to fragment.store.id,
                    "categories" to categories.toTypedArray(),
                    "categoryId" to categories.getOrNull(position)?.id,
                )
            )
        }

        fun onBrandSelected(fragment: StoreFragment, brand: StoreBrandEntity, brands: List<StoreBrandEntity>) {
            fragment.findNavController().navigate(
                R.id.brandProductsFragment,
                bundleOf("store" to fragment.store, "brand" to brand, "brands" to brands.toTypedArray())
            )
        }

        fun onMoreOffersClicked(fragment: StoreFragment, category: StoreCategoryEntity?, categories: List<StoreCategoryEntity>?) =
            fragment.openProductList("offers", category)

        fun onMoreFavouriteClicked(fragment: StoreFragment) = fragment.openFavourites(ActivationKeys.ACTION_FAVOURITE)

        fun onMoreBuyAgainClicked(fragment: StoreFragment) = fragment.openFavourites(ActivationKeys.ACTION_PAST)

        fun onMoreRecommendedProductsClicked(fragment: StoreFragment) = fragment.openFavourites(ActivationKeys.ACTION_RECOMMENDED)

        fun onBannerClicked(fragment: StoreFragment, banner: StoreBannerEntity, position: Int) {
            // A null or blank deep link does nothing. The link is also dropped when the activity
            // does not implement OnLinkListener.
            banner.deepLink?.takeIf { it.isNotBlank() }?.let { (fragment.activity as? OnLinkListener)?.onLink(it) }
        }

        fun onBannerViewed(fragment: StoreFragment, banner: StoreBannerEntity, position: Int, isFullyVisible: Boolean) {
            // The banner's name is logged, falling back to its image when the name is null.
            Logger.log("Store banner ${banner.name ?: banner.image} viewed at $position${if (isFullyVisible) " (changed)" else ""}")
        }
    }
}

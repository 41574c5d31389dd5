/*
 * Shows a paged list of one brand's products from a store, under a store-colored header that grows
 * by the status-bar inset. When the view is created, the fragment applies the insets, builds the
 * adapter, wires the buttons, starts collecting paging data from the view model and colors the
 * header; from then on the adapter's load states switch between the loading, error, empty and list
 * views. The EventBus subscription lasts from onCreate to onDestroy; it opens product details for
 * brand-sourced events and rebinds single rows on cart events. As ProductActionCallbacks it
 * decides which replacements sheet to show and shows the max-items dialog.
 */
package sa.pellario.brands.presentation

import androidx.paging.LoadState
import events.AddItemEvent
import events.ContainsCartEvent
import events.OpenProductDetailsEvent
import events.ProductSource
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import dagger.hilt.android.AndroidEntryPoint
import logging.Logger
import callbacks.ProductActionCallbacks
import replacement.ReplacementListItem
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import extensions.setButtonColors
import extensions.setToolbarColor
import org.greenrobot.eventbus.ThreadMode
import r8.BrandProductsBinding
import r8.StoreHeaderBinding
import helpers.IntentHelper
import sa.pellario.product.presentation.ProductsAdapter as BrandProductsAdapter
import storage.StoreDatabase
import sa.pellario.product.domain.ProductEntity
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreEntity
import androidx.navigation.fragment.findNavController
import utils.AppStateUtils
import com.norlaria.nanamarket.DialogBuilder

/** Screen that displays the products of a brand of a [StoreEntity]. */
@Instrumented
@AndroidEntryPoint(Fragment::class)
class BrandProductsFragment : Hilt_BrandProductsFragment(), ProductActionCallbacks {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the non-null getters below throw if
     * they are used outside the view lifecycle.
     */
    private var _binding: BrandProductsBinding? = null
    private var _headerBinding: StoreHeaderBinding? = null
    private val binding get() = _binding!!
    private val headerBinding get() = _headerBinding!!

    private var state: BrandsState = BrandsState()

    private val viewModel: BrandsViewModel by viewModels()
    /**
     * Parsed lazily on first access, and requireArguments throws if the fragment was created
     * without arguments.
     */
    private val args: BrandProductsArgs by lazy { BrandProductsArgs.from(requireArguments()) }
    private val store: StoreEntity by lazy { args.store }
    /**
     * Nullable, but observeViewState asserts its id with !!, so the screen expects a brand
     * argument.
     */
    private val storeBrand: StoreBrandEntity? by lazy { args.storeBrand }
    /**
     * Created in setupViews, so refreshProductItem and handleReplacementPopup only work once
     * onViewCreated has run.
     */
    private lateinit var productsAdapter: BrandProductsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the subscribers stay active for the
        // whole fragment lifetime, not only while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This local shadows the property until it is stored in _binding below.
        val binding = BrandProductsBinding.inflate(inflater, container, false)
        binding.title = (storeBrand?.title) ?: ""
        binding.subtitle = store.name ?: ""

        _binding = binding
        _headerBinding = binding.header

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Extend the header by the top inset on top of its original minimum height
        val originalHeight = headerBinding.clHeader.minHeight
        ViewCompat.setOnApplyWindowInsetsListener(headerBinding.clHeader) { _, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // For example, a 56px header with a 24px status bar gets a minimum height of 80, a
            // start guideline at 24 and an end guideline at 80.
            headerBinding.clHeader.minimumHeight = originalHeight + topInset
            headerBinding.guidelineStart.setGuidelineBegin(topInset)
            headerBinding.guidelineEnd.setGuidelineBegin(originalHeight + topInset)

            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Asks for a fresh dispatch so the listener also runs when insets were already delivered
        // before it was set.
        ViewCompat.requestApplyInsets(view)
        // setupViews must run before observeViewState, because collection calls submitData on the
        // lateinit adapter.
        setupViews()
        setupListeners()
        observeViewState()
        bindStoreHeader(store)
    }

    private fun setupViews(): Unit = with(binding) {
        recyclerView.setHasFixedSize(true)
        val filter = AppStateUtils.createStatistic(9, "", null, storeBrand?.id, null)
        // currentStore is asserted non-null, so a store must already be selected in AppController.
        productsAdapter =
            BrandProductsAdapter(
                filter,
                AppController.currentStore!!,
                this@BrandProductsFragment,
                ::onProductItemClickListener
            )
        recyclerView.adapter = productsAdapter
        btnBack.setOnClickListener { onBackClick(it) }
        // Tied to the view lifecycle, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            productsAdapter.loadStateFlow.collectLatest { loadState ->
                if (loadState.refresh is LoadState.Loading) {
                    loadingView.visibility = View.VISIBLE
                    binding.errorView.visibility = View.GONE
                    binding.emptyView.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                } else {
                    loadingView.visibility = View.GONE
                    if (loadState.refresh is LoadState.Error) {
                        binding.errorView.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    } else if (productsAdapter.itemCount == 0) {
                        binding.emptyView.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    }

                }
            }
        }
    }

    private fun setupListeners() = with(binding) {
        btnRetry.setOnClickListener { onRetryClick(it) }
        // The header has its own back button, and it pops the back stack just like btnBack.
        headerBinding.btnBack.setOnClickListener { onErrorBackClick(it) }
    }

    private fun onRetryClick(view: View) = with(binding) {
        errorView.visibility = View.GONE
        // Retries the failed load; the load-state collector then redraws the views.
        productsAdapter.retry()
    }

    private fun onErrorBackClick(view: View) {
        findNavController().popBackStack()
    }

    private fun onBackClick(view: View) {
        findNavController().popBackStack()
    }

    private fun observeViewState() {
        // The fetch starts once the lifecycle reaches STARTED, and collectLatest cancels a pending
        // submitData when newer PagingData arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // A null allowReplacements flag is sent as 0.
            viewModel.fetchBrandProducts(store.id, storeBrand?.id!!, store.allowReplacements ?: 0)
                .collectLatest { pagingData ->
                    productsAdapter.submitData(pagingData)
                }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenProductDetails(event: OpenProductDetailsEvent) {
        Logger.debug("OpenProductDetails: Enter")

        // EventBus delivers to every registered subscriber, so only events with a product and the
        // brand source open the details screen.
        if (event.product != null && event.source == ProductSource.brand) {
            val intent = Intent(requireContext(), ProductItemDetailsActivity::class.java)
            // The product and statistic are serialized with Gson under the same extra keys that
            // onProductItemClickListener uses.
            intent.putExtra("product", Gson().toJson(event.product, Product::class.java))
            intent.putExtra(
                "SHARED_STATISTIC",
                Gson().toJson(event.statistic, Statistic::class.java)
            )
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllAdaptersEvent(addItemEvent: AddItemEvent) {
        // Both cart events end up in refreshProductItem, so the affected row rebinds and shows its
        // new cart state.
        refreshProductItem(addItemEvent.productId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllScreenontainsCartEvent(addItemEvent: ContainsCartEvent) {
        refreshProductItem(addItemEvent.product.pro_id)
    }

    override fun onDestroyView() {
        // Bindings are cleared after super, while the adapter instance is kept for the fragment's
        // lifetime.
        state = BrandsState()
        super.onDestroyView()
        _binding = null
        _headerBinding = null
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    // ==========================================
    // 1. THE HANDLERS
    // ==========================================

    /** Notifies the adapter that the product with the specified [productId] has changed. */
    private fun refreshProductItem(productId: String) {
        // Searches the loaded snapshot by product id; a product that is not loaded gives -1 and
        // nothing is notified.
        if (!productsAdapter.snapshot().isNullOrEmpty()) {
            val position = productsAdapter.snapshot().items.indexOfFirst { it.product.pro_id == productId }
            if (position != -1) {
                // Rebinds only the matching row instead of reloading the page.
                productsAdapter.notifyItemChanged(position)
            }
        }
    }

    // ==========================================
    // 2. THE NAVIGATIONS & UI TRIGGERS
    // ==========================================

    /**
     * Called when a product is added to the cart. If the store allows replacements and the app
     * config enables them, the ReplacementsBottomSheet is shown for the product.
     */
    override fun handleReplacementPopup(mainProductObject: ReplacementListItem, store: Store) {
        // If allowReplacements flag is activated for the store AND ...
        if (store.allow_replacements == 1) {
            // CASE 1 - ... the new replacements are enabled in the app config, show the
            // Replacements View for the product's position.
            val storeConfig = AppController.cachedConfig?.getCurrentSnapshot()

            if (storeConfig != null && storeConfig.isPasEnabled()) {
                // The position comes from the item's own position field, not its index in the
                // list, and is -1 when the product is not found.
                val currentList = productsAdapter.snapshot()

                val productPosition = currentList.items
                    .firstOrNull { it.product.pro_id == mainProductObject.product.pro_id }
                    ?.position ?: -1

                // Only products placed within the store's replacement threshold get the sheet.
                if (
                    productPosition <= store.replacementThreshold
                    && productPosition >= 0
                ) {
                    showReplacementsSheet(
                        item = mainProductObject,
                        store = store,
                        source = ReplacementSource.PAS_POP_UP,
                        pasProductPositionInList = productPosition
                    )
                }
                // Once the PAS path is taken, the legacy path is skipped even when the position
                // check fails.
                return
            }
            // CASE 2 - ... the old replacements are activated for the store
            else if (store.isActivate_replacement_in_shopping() == 1) {
                // and the current product has the Replacement option
                if (mainProductObject.product.has_replacement_option == 1) {
                    // The config is read again here, and the legacy sheet needs replacement
                    // activation equal to 1.
                    val replacementStoreConfig = AppController.cachedConfig?.getCurrentSnapshot()

                    // and replacements are activated in the app config, show the Replacement screen.
                    if (replacementStoreConfig != null &&
                        replacementStoreConfig.getReplacementActivation() == 1
                    ) {
                        showReplacementsSheet(
                            item = mainProductObject,
                            store = store,
                            source = ReplacementSource.NORMAL_POPUP
                        )
                    }
                }
            }
        }
    }

    /** Displays the Replacements Bottom Sheet. */
    private fun showReplacementsSheet(
        item: ReplacementListItem,
        store: Store,
        source: ReplacementSource,
        pasProductPositionInList: Int? = null
    ) {
        // setup runs before show, so the sheet has its store, list and source when it is created.
        val replacementsSheet = ReplacementsBottomSheetFragment().apply {
            setup(
                storeId = store.storeId,
                productItem = item,
                listId = StoreDatabase.getActiveListId(store.storeId),
                isReviewOrder = false,
                sharedOrder = null,
                replaceMode = false,
                replacementsConfig = store.getReplacementsOptionsConfig(),
                replacementSource = source,
                pasProductPositionInList = pasProductPositionInList
            )
        }
        replacementsSheet.show(
            childFragmentManager,
            "ReplacementsBottomSheet${item.product.pro_id}"
        )
    }

    /**
     * Displays a [DialogBuilder] that redirects users to the shopping cart where the current
     * cart's products can be reviewed/modified. This dialog appears when the maximum products
     * number is reached.
     *
     * @param itemsMaxNumber the maximum number of allowed products.
     */
    override fun showMaxItemsDialog(itemsMaxNumber: Int) {
        // The resource string must have a format placeholder for itemsMaxNumber.
        val message = String.format(
            getString(R.string.max_number_items),
            itemsMaxNumber
        )

        // The builder is captured by the positive-click lambda so that onCartDialogReviewClick can
        // dismiss it.
        val dialogBuilder = DialogBuilder(requireActivity())
        dialogBuilder.setLayout(R.layout.dialog_main_ui)
            .setMessage(message)
            .setNegativeButtonVisibility(8)
            .setPositiveText(getString(R.string.review_the_cart))
            .setOnPositiveClick { onCartDialogReviewClick(dialogBuilder, it) }
            .build()
            .show()
    }

    /**
     * Dismisses a [DialogBuilder] and directly leads the user to the shopping cart where they can
     * review or change their order/cart.
     */
    private fun onCartDialogReviewClick(dialog: DialogBuilder, view: View) {
        dialog.getDialog().dismiss()
        // The dialog is dismissed before navigating, so it does not stay over the cart screen.
        IntentHelper.openCart(requireActivity())
    }

    /**
     * Starts the [ProductItemDetailsActivity] activity with the [product] and its [statistic].
     *
     * @param product the selected product to display
     * @param statistic the shared statistic of the product.
     */
    private fun onProductItemClickListener(product: ProductEntity, statistic: Statistic?) {
        val intent = Intent(requireContext(), ProductItemDetailsActivity::class.java)
        // Only the inner Product is serialized, which matches what onOpenProductDetails sends.
        intent.putExtra("product", Gson().toJson(product.product, Product::class.java))
        intent.putExtra(
            "SHARED_STATISTIC",
            Gson().toJson(statistic, Statistic::class.java)
        )
        startActivity(intent)
    }

    private fun bindStoreHeader(store: StoreEntity) = with(headerBinding) {
        // All header colors come from the store entity's navigation color fields.
        clHeader.setToolbarColor(store.generalDarkNavigationBackgroundColor)
        btnBack.setButtonColors(
            iconColor = store.generalDarkNavigationIconColor
        )
        tvHeader.setButtonColors(
            textColor = store.generalDarkNavigationTextColor
        )
        // Shows the brand title, or null when no brand was passed.
        tvHeader.text = storeBrand?.title
        // The retry button is in the main binding, not the header, but it is colored here with the
        // store's filled-button colors.
        binding.btnRetry.setButtonColors(
            iconColor = store.filledButtonIconColor,
            textColor = store.filledButtonTextColor,
            backgroundColor = store.filledButtonBackgroundColor
        )
    }
}

/*
 * Shows a paged list of one store category's products, under a header tinted with the store's
 * colours and padded for the status bar. onViewCreated registers the fragment on the default
 * EventBus, hooks up window insets, builds the paging adapter and its load-state handling, starts
 * feeding it paging data from the view model, and themes the header. onDestroyView unregisters the
 * fragment from the bus. Bus events about the cart or product details either redraw one row, found
 * by product id in the adapter snapshot, or open the details activity. As the adapter's action
 * callback, it also decides when to show a replacements bottom sheet or a max-items dialog.
 */
package sa.pellario.product.presentation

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
import androidx.paging.LoadState

import callbacks.ProductActionCallbacks

import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import r8.FragmentProductListBinding as ProductListBinding
import r8.ProductListHeaderBinding

import helpers.IntentHelper

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import logging.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import replacement.ReplacementListItem

import sa.pellario.product.domain.ProductEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity

import extensions.setToolbarColor as applyBackgroundColor
import extensions.setButtonColors as applyColors
import extensions.setButtonColors as applyTextColor
import storage.StoreDatabase

import utils.AppStateUtils
import com.norlaria.nanamarket.DialogBuilder

@AndroidEntryPoint(Fragment::class)
class ProductListFragment : Hilt_ProductListFragment(), ProductActionCallbacks {

    private var _binding: ProductListBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView clears the
     * backing field.
     */
    private val binding: ProductListBinding
        get() = _binding!!

    private var _headerBinding: ProductListHeaderBinding? = null
    private val headerBinding: ProductListHeaderBinding
        get() = _headerBinding!!

    private lateinit var productsAdapter: ProductsAdapter

    /**
     * Parsed lazily on first use; requireArguments throws if the fragment was created without an
     * arguments bundle.
     */
    private val args by lazy {
        ProductListArgs.fromBundle(requireArguments())
    }

    private val storeEntity: StoreEntity by lazy { args.storeEntity }
    /**
     * May be null, in which case observeViewState submits no data and the header title is set to
     * null.
     */
    private val storeCategory: StoreCategoryEntity? by lazy { args.storeCategory }

    private val viewModel: ProductListViewModel by viewModels()

    /**
     * Replaced with a fresh state each time the view is destroyed.
     */
    private var viewState = ProductListState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ProductListBinding.inflate(inflater, container, false)
        _headerBinding = binding.header
        return binding.root
    }

    /**
     * Unregistering here pairs with the register call in onViewCreated. EventBus rejects a second
     * registration of the same subscriber, so this must run before a recreated view registers
     * again.
     */
    override fun onDestroyView() {
        viewState = ProductListState()
        super.onDestroyView()
        _binding = null
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenProductDetails(openProductDetailsEvent: OpenProductDetailsEvent) {
        Logger.log("OpenProductDetails: Enter")
        // Acts only on events that carry a product and come from the product-list source. Events
        // from other screens are ignored, so only the intended screen opens details. Product and
        // statistic are passed to the activity as Gson JSON strings.
        if (openProductDetailsEvent.product != null && openProductDetailsEvent.source == ProductSource.productList) {
            val intent = Intent(requireContext(), ProductItemDetailsActivity::class.java)
            intent.putExtra("product", Gson().toJson(openProductDetailsEvent.product, Product::class.java))
            intent.putExtra("SHARED_STATISTIC", Gson().toJson(openProductDetailsEvent.statistic, Statistic::class.java))
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllScreenontainsCartEvent(addItemEvent: ContainsCartEvent) {
        // Only the product id is used; the matching row is rebound so it reflects the new cart
        // state.
        notifyProductChanged(addItemEvent.product.pro_id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllAdaptersEvent(addItemEvent: AddItemEvent) {
        notifyProductChanged(addItemEvent.productId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // The layout's original minimum height is captured once, before any insets arrive.
        // Repeated inset dispatches therefore add the status bar height to this base value, not to
        // a height that was already enlarged.
        val minHeight = headerBinding.clHeader.minHeight
        ViewCompat.setOnApplyWindowInsetsListener(headerBinding.clHeader) { _, insets ->
            applyWindowInsets(minHeight, insets)
        }
        // Asks for insets to be dispatched again so the listener also runs when the system has
        // already delivered them to this view.
        ViewCompat.requestApplyInsets(view)
        // setupViews must run before observeViewState, because submitData uses the lateinit
        // productsAdapter created there.
        setupViews()
        setupClickListeners()
        observeViewState()
        bindStoreHeader(storeEntity)
    }

    private fun setupClickListeners() {
        binding.btnRetry.setOnClickListener(::onRetryClicked)

        headerBinding.btnBack.setOnClickListener(::onBackClicked)
    }

    private fun onRetryClicked(view: View) {
        // Hides the error layout and asks paging to retry the failed load; the Loading refresh
        // state that follows shows the progress bar and the list again.
        binding.layoutRefresh.visibility = View.GONE
        productsAdapter.retry()
    }

    private fun onBackClicked(view: View) {
        requireActivity().finish()
    }

    private fun setupViews() = binding.run {
        with(rvData) {
            setHasFixedSize(true)

            // The non-null assertion on AppController.currentStore throws if no current store is
            // set when the view is built.
            productsAdapter = ProductsAdapter(
                requestedPageAttrs = AppStateUtils.createStatistic(11, "", storeCategory?.id, null, null),
                currentStore = AppController.currentStore!!,
                productActionCallbacks = this@ProductListFragment,
                openProductDetails = ::onProductItemClickListener
            )
            adapter = productsAdapter
        }

        // Runs in the view lifecycle scope, so collection is cancelled with the view. Only the
        // refresh state drives the UI, so failures while appending more pages do not show the
        // retry layout.
        viewLifecycleOwner.lifecycleScope.launch {
            productsAdapter.loadStateFlow
                .collectLatest { loadStates ->
                    when (loadStates.refresh) {
                        is LoadState.Loading -> {
                            progressBar.visibility = View.VISIBLE
                            binding.layoutRefresh.visibility = View.GONE
                            binding.rvData.visibility = View.VISIBLE
                        }
                        is LoadState.NotLoading -> {
                            progressBar.visibility = View.GONE
                        }
                        is LoadState.Error -> {
                            progressBar.visibility = View.GONE
                            binding.layoutRefresh.visibility = View.VISIBLE
                            binding.rvData.visibility = View.GONE
                        }
                    }
                }
        }
    }

    private fun onProductItemClickListener(product: ProductEntity, statistic: Statistic?) {
        val intent = Intent(requireContext(), ProductItemDetailsActivity::class.java)
        intent.putExtra("product", Gson().toJson(product.product, Product::class.java))
        intent.putExtra("SHARED_STATISTIC", Gson().toJson(statistic, Statistic::class.java))
        startActivity(intent)
    }

    private fun observeViewState() {
        // Collection is suspended while the view lifecycle is below STARTED. collectLatest cancels
        // a pending submitData when a newer PagingData arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Without a category id the coroutine ends here and the list stays empty.
            val categoryId = storeCategory?.id ?: return@launchWhenStarted
            viewModel.getCategoryOffers(storeEntity, categoryId)
                .collectLatest { pagingData ->
                    productsAdapter.submitData(pagingData)
                }
        }
    }

    private fun bindStoreHeader(storeEntity: StoreEntity) = headerBinding.run {
        clHeader.applyBackgroundColor(storeEntity.generalDarkNavigationBackgroundColor)
        btnBack.applyColors(
            iconColor = storeEntity.generalDarkNavigationIconColor
        )
        tvHeader.applyTextColor(storeEntity.generalDarkNavigationTextColor)
        tvHeader.text = storeCategory?.title

        binding.btnRetry.run {
            applyColors(
                iconColor = storeEntity.filledButtonIconColor,
                textColor = storeEntity.filledButtonTextColor,
                backgroundColor = storeEntity.filledButtonBackgroundColor,
            )
        }
    }

    override fun handleReplacementPopup(mainProductObject: ReplacementListItem, store: Store) {
        // PAS Flow
        if (store.allow_replacements == 1) {
            val cachedConfig = AppController.cachedConfig?.getCurrentSnapshot()
            if (cachedConfig != null && cachedConfig.isPasEnabled()) {
                // Looks up the position stored on the matching snapshot item; -1 means the product
                // is not currently loaded.
                val index = productsAdapter.snapshot().items
                    .firstOrNull { idx -> idx.product.pro_id == mainProductObject.product.pro_id }?.position ?: -1
                val threshold = store.replacementThreshold
                // The PAS popup appears only for products at or above the store's threshold
                // position. For example, with threshold 5, position 3 shows it, while position 7
                // or -1 does not.
                if (index <= threshold && index >= 0) {
                    showReplacementsSheet(mainProductObject, store, ReplacementSource.PAS_POP_UP, index)
                }
                // Returning whether or not the sheet was shown means the normal popup is never
                // considered while PAS is enabled.
                return
            }
            // The normal popup requires three flags to all equal 1: store shopping activation, the
            // product's replacement option, and the cached config's replacement activation.
            if (store.isActivate_replacement_in_shopping() == 1) {
                if (mainProductObject.product.has_replacement_option == 1) {

                    if (AppController.cachedConfig?.getCurrentSnapshot()?.getReplacementActivation() == 1) {
                        showReplacementsSheet(mainProductObject, store, ReplacementSource.NORMAL_POPUP)
                    }
                }
            }
        }
    }

    private fun showReplacementsSheet(
        mainProductObject: ReplacementListItem,
        store: Store,
        source: ReplacementSource,
        originalItemIndex: Int? = null
    ) {
        // The fragment tag includes the product id, so each product's sheet is added under its own
        // tag. originalItemIndex is only passed for the PAS flow and stays null for the normal
        // popup.
        ReplacementsBottomSheetFragment().apply {
            setup(
                storeId = store.storeId,
                productItem = mainProductObject,
                listId = StoreDatabase.getActiveListId(store.storeId),
                isReviewOrder = false,
                sharedOrder = null,
                replaceMode = false,
                replacementsConfig = store.replacementsOptionsConfig,
                replacementSource = source,
                pasProductPositionInList = originalItemIndex
            )
        }.show(childFragmentManager, "ReplacementsBottomSheet${mainProductObject.product.pro_id}")
    }

    override fun showMaxItemsDialog(maxItemNumber: Int) {
        // The string resource is formatted with the limit, so its placeholder receives
        // maxItemNumber.
        val messageTitle = getString(R.string.max_number_items).format(maxItemNumber)
        val maxItemDialog = DialogBuilder(requireActivity())
        // The negative button is hidden (8 equals View.GONE), leaving a single action that leads
        // to the cart.
        maxItemDialog
            .setLayout(R.layout.dialog_main_ui)
            .setMessage(messageTitle)
            .setNegativeButtonVisibility(8)
            .setPositiveText(getString(R.string.review_the_cart))
            .setOnPositiveClick { onCartDialogConfirmed(maxItemDialog, it) }
            .build()
            .show()
    }

    private fun onCartDialogConfirmed(maxItemDialog: DialogBuilder, it: View) {
        // The dialog is dismissed before the cart opens, so it does not remain on screen behind
        // the cart.
        maxItemDialog.getDialog().dismiss()
        val activity = requireActivity()
        IntentHelper.openCart(activity)
    }

    private fun notifyProductChanged(productId: String) {
        val snapshot = productsAdapter.snapshot()
        // An empty snapshot means no pages are loaded yet, so there is no row to redraw.
        if (snapshot.isNotEmpty()) {
            val index = productsAdapter.snapshot().items
                .indexOfFirst { it.product.pro_id == productId }
            // An id not in the loaded items leaves the list untouched; otherwise only that row is
            // rebound.
            if (index != -1) {
                productsAdapter.notifyItemChanged(index)
            }
        }
    }

    private fun applyWindowInsets(toolbarHeight: Int, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        // Worked example: a 56px toolbar with a 24px status bar gives a minimum header height of
        // 80. guidelineTop then sits at 24 and guidelineTopBar at 80.
        val headerHeight = toolbarHeight + statusBarHeight
        headerBinding.clHeader.minimumHeight = headerHeight
        headerBinding.guidelineTop.setGuidelineBegin(statusBarHeight)
        headerBinding.guidelineTopBar.setGuidelineBegin(headerHeight)
        // The insets are returned unchanged, so they continue to be dispatched normally.
        return windowInsets
    }
}

/*
 * Runs the product search screen. It reads an order, a store, a search text and a search source
 * from its arguments, then sends an Init intent to SearchViewModel once the view exists. It
 * collects view-model state through SearchStateCollector. When required data succeeds, it builds
 * the paged results adapter and the history and popular-terms adapters, applies store colors, and
 * starts a debounced text watcher. That watcher switches between the keyword lists and the results
 * list and runs searches for queries longer than two characters. EventBus events rebind product
 * rows and refresh the cart bar, camera-permission dialogs gate barcode scanning, and a Compose
 * banner shows content cards matched to the query and store.
 */
package sa.pellario.search.presentation

import analytics.SearchAnalytics
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cart.updateCartBar
import com.braze.models.cards.Card
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.product.AddCustomProductDialogFragment
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.ScanProductBarcodeActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import contentcards.ContentCardsBanner
import storage.StoreDatabase
import r8.FragmentSearchBinding
import sa.pellario.core.exception.Failure
import events.OpenProductDetailsEvent
import events.AddItemEvent
import events.ContainsCartEvent
import extensions.setButtonColors
import extensions.setSortButtonColors
import extensions.setToolbarColor
import extensions.textChangesFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import callbacks.ProductActionCallbacks
import com.norlaria.nanamarket.constructor.Statistic
import navigation.openCart
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import replacement.ReplacementListItem
import result.failureOrNull
import result.getOrNull
import result.isSuccess
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.search.domain.entity.ItemSearchModel
import sa.pellario.search.domain.entity.PopularSearchItem
import sa.pellario.search.domain.entity.SearchRequiredDataEntity
import searchmodels.SortOption
import tracking.SearchSource
import com.norlaria.nanamarket.DialogBuilder
import ui.ProductItemDelegateAdapter
import utils.createErrorDialog
import ya.KeyboardAction
import ya.applyKeyboardAction
import utils.openAppSettings
import utils.showDialog
import java.util.Locale

/**
 * Hilt entry point for the fragment. Product rows call back into it through
 * ProductActionCallbacks, and the sort sheet reports its choice through SortOptionListener.
 */
@AndroidEntryPoint(BaseSearchFragment::class)
class SearchFragment : Hilt_SearchFragment(), ProductActionCallbacks, SortOptionListener {
    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter uses !!, so it throws
     * if read outside that window, for example from a coroutine that outlives the view.
     */
    private var _binding: FragmentSearchBinding? = null
    internal val binding get() = _binding!!
    /**
     * A ConcatAdapter that holds the history adapter followed by the popular-terms adapter, with
     * the history header added at index 0 while history exists. It is assigned in setupAdapters,
     * which must run before the history observer first fires.
     */
    private lateinit var latestKeyWordsAdapter: ConcatAdapter
    lateinit var mPopularSearchTermsAdapter: PopularSearchTermsAdapter
    lateinit var mSearchHistoryAdapter: SearchHistoryAdapter
    lateinit var mSearchHistoryHeaderAdapter: SearchHistoryHeaderAdapter
    /**
     * Replaced in setupProductsAdapter each time required data succeeds. The text watcher, retry,
     * sort and EventBus handlers all read it, so they depend on that assignment having happened.
     */
    lateinit var productsAdapter: SearchProductsAdapter
    internal var cartCount = 0
    internal var listPosition = 0
    internal val viewModel: SearchViewModel by viewModels()
    /**
     * currentStoreOrNull reads requiredDataResult from this. It is reset to a fresh
     * SearchViewState in onDestroyView, so a recreated view starts with no store.
     */
    internal var searchState = SearchViewState()
    /**
     * Created with no replay and no buffer. emit suspends until every current collector (the
     * content-cards banner) takes the value, and a value emitted with no collector is dropped.
     */
    internal val loadingFlow = MutableSharedFlow<Boolean>()
    /**
     * Holds the coroutine of the latest search. updateSearchInput cancels it before starting
     * another, which also stops collecting the older query's paging flow.
     */
    private var searchInputJob: Job? = null

    /**
     * The lazy argument reads yield null when the fragment has no arguments or the key is absent.
     */
    private val orderExtra: Order? by lazy {
        arguments?.getParcelable("ORDER_EXTRA")
    }

    private val searchTextExtra: String? by lazy {
        arguments?.getString("SEARCH_TEXT_EXTRA")
    }

    private val storeExtra: StoreEntity? by lazy {
        arguments?.getParcelable("STORE_EXTRA")
    }

    /**
     * Falls back to SearchSource.Default.screen when the argument is missing.
     */
    private val searchSourceExtra: String by lazy {
        arguments?.getString("SEARCH_SOURCE_EXTRA") ?: SearchSource.Default.screen
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The result is handled in onCameraPermissionResult.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onCameraPermissionResult(granted)
    }

    override fun getScreenName(): String = "SearchFragment"

    /**
     * Returns null until requiredDataResult holds a success, and refreshStore and loadStoreCache
     * return early in that case.
     */
    private fun currentStoreOrNull(): Store? {
        return searchState.requiredDataResult
            ?.getOrNull()
            ?.store
    }

    /**
     * Returns the raw text, untrimmed. shouldShowCard lowercases it and compares it to whole
     * keywords.
     */
    private fun getSearchQuery(): String {
        return binding.etSearchQuery.text.toString()
    }

    /**
     * A null or blank store id shows nothing. Putting the id in the tag gives each store's dialog
     * its own tag.
     */
    private fun showAddCustomProductDialog(storeId: String?) {
        if (!storeId.isNullOrBlank()) {
            AddCustomProductDialogFragment.newInstance(storeId).show(
                requireActivity().supportFragmentManager,
                "AddCustomProductDialogFragment$storeId"
            )
        }
    }

    fun appendStoreIdToLink(link: String): String {
        return link.toUri()
            .buildUpon()
            .appendQueryParameter("store_id", storeExtra?.id)
            .build()
            .toString()
    }

    /**
     * Blank URLs are ignored, and so is any URL when the host activity is not a
     * DynamicLinkActivity.
     */
    internal fun openDynamicLink(url: String?) {
        if (!url.isNullOrBlank()) {
            val activity = requireActivity()
            (activity as? DynamicLinkActivity)?.handleUrl(appendStoreIdToLink(url))
        }
    }

    private fun scanBarcode(
        storeId: String?,
        searchLimitThreshold: Int?,
        isSearchEnabled: String?,
        searchLimitOptions: String?
    ) {
        // Nothing happens unless the store id is non-blank and the threshold is non-null. Past
        // that check there are three outcomes: the scanner starts, a rationale dialog appears, or
        // the permission is requested.
        if (!storeId.isNullOrBlank() && searchLimitThreshold != null) {
            val hasCameraPermission = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

            when {
                hasCameraPermission -> ScanProductBarcodeActivity.start(
                    requireContext(),
                    storeId,
                    searchLimitThreshold,
                    searchLimitOptions,
                    isSearchEnabled
                )

                // This is true after an earlier denial where the system still allows asking again.
                // In that case the dialog explains the need first, and its positive button
                // launches the request.
                ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) -> {
                    showCameraPermissionRationaleDialog()
                }

                else -> {
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }
        }
    }

    /**
     * Edits the store's replacementsOptionsConfig in place so that exactly one of the three
     * options is selected, matching optionName exactly. An unmatched name leaves the current
     * selections alone. Each !! throws if that option is missing from the config.
     */
    private fun showReplacementsSheet(
        mainProductObject: ReplacementListItem,
        store: Store,
        replacementSource: ReplacementSource,
        originalCount: Int? = null
    ) {
        val replacementsOptionsConfig = store.replacementsOptionsConfig
        when (mainProductObject.optionName) {
            "Find best match" -> {
                replacementsOptionsConfig.findBestMatch!!.selected = true
                replacementsOptionsConfig.pickReplacement!!.selected = false
                replacementsOptionsConfig.doNotReplace!!.selected = false
            }

            "Do not Replace" -> {
                replacementsOptionsConfig.findBestMatch!!.selected = false
                replacementsOptionsConfig.pickReplacement!!.selected = false
                replacementsOptionsConfig.doNotReplace!!.selected = true
            }

            "Pick Replacement" -> {
                replacementsOptionsConfig.findBestMatch!!.selected = false
                replacementsOptionsConfig.pickReplacement!!.selected = true
                replacementsOptionsConfig.doNotReplace!!.selected = false
            }
        }

        // The same mutated config is passed to the sheet. The sheet is shown on
        // childFragmentManager, and its tag includes the product id.
        val dialog = ReplacementsBottomSheetFragment()
        dialog.setData(
            store.storeId,
            mainProductObject,
            mainProductObject.replacements,
            false,
            orderExtra,
            false,
            store.replacementsOptionsConfig,
            replacementSource,
            originalCount
        )
        dialog.show(
            childFragmentManager,
            "ReplacementsBottomSheet${mainProductObject.product.pro_id}"
        )
    }

    /**
     * On a grant, the scan is retried using storeExtra fields rather than the required-data store.
     * On a denial where no rationale may be shown, the settings dialog is offered instead. A
     * denial that still allows a rationale does nothing.
     */
    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            scanBarcode(
                storeExtra?.id,
                storeExtra?.allowReplacements,
                storeExtra?.marketSegment,
                storeExtra?.storeBranchId
            )
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.CAMERA
            )
        ) {
            showCameraSettingsDialog()
        }
    }

    /**
     * Both failure handlers show the same error dialog built from the Failure.
     */
    internal fun onSearchScreenRequiredDataFailure(error: Failure) {
        requireContext().showDialog(createErrorDialog(error))
    }

    internal fun onPopularSearchTermsFailure(error: Failure) {
        requireContext().showDialog(createErrorDialog(error))
    }

    /**
     * The message is two string resources joined by a newline. The positive button dismisses the
     * dialog and opens this app's settings page.
     */
    private fun showCameraSettingsDialog() {
        val dialogBuilder = DialogBuilder(requireContext())
        dialogBuilder
            .setTitle(getString(R.string.enable_access_in_app_settings))
            .setMessage(
                getString(R.string.camera_permission_never_ask_again_message_part_1) +
                        "\n" +
                        getString(R.string.camera_permission_never_ask_again_message_part_2)
            )
            .setNegativeText(getString(R.string.not_now))
            .setOnNegativeClick {
                dialogBuilder.getDialog().dismiss()
            }
            .setPositiveText(getString(R.string.app_settings))
            .setOnPositiveClick {
                dialogBuilder.getDialog().dismiss()
                requireContext().openAppSettings()
            }
            .build()
            .show()
    }

    /**
     * The positive button dismisses the dialog before launching the permission request, so the
     * request result returns to onCameraPermissionResult.
     */
    private fun showCameraPermissionRationaleDialog() {
        val dialogBuilder = DialogBuilder(requireContext())
        dialogBuilder
            .setTitle(getString(R.string.get_permissions))
            .setMessage(getString(R.string.why_we_need_camera_permisstion))
            .setNegativeText(getString(R.string.no_accept))
            .setOnNegativeClick {
                dialogBuilder.getDialog().dismiss()
            }
            .setPositiveText(getString(R.string.ok))
            .setOnPositiveClick {
                dialogBuilder.getDialog().dismiss()
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
            .build()
            .show()
    }

    /**
     * Tags the search source, then fills the box. The debounced watcher in bindSearchView reacts
     * to the new text and runs the search.
     */
    internal fun onHistorySearchItemClickListener(text: String) {
        lifecycleScope.launch {
            viewModel.handleIntent(SearchIntent.SetSearchSource("Recent searches"))
        }
        setSearchText(text)
    }

    /**
     * Same flow as a history click, tagged "Popular terms".
     */
    internal fun onPopularSearchItemClickListener(text: String) {
        lifecycleScope.launch {
            viewModel.handleIntent(SearchIntent.SetSearchSource("Popular terms"))
        }
        setSearchText(text)
    }

    /**
     * setText feeds textChangesFlow, the cursor moves to the end, and the keyboard is hidden so
     * the results are visible.
     */
    private fun setSearchText(text: String) {
        binding.etSearchQuery.apply {
            setText(text)
            setSelection(text.length)
        }
        applyKeyboardAction(requireContext(), binding.etSearchQuery, KeyboardAction.HIDE_KEYBOARD)
    }

    /**
     * Once the observed history becomes empty, updateHistoryAdapters removes the header.
     */
    internal fun onHistorySearchClearClickListener() {
        lifecycleScope.launch {
            viewModel.handleIntent(SearchIntent.ClearSearchHistory)
        }
    }

    /**
     * Replaces the popular terms and scrolls the keyword list back to its top.
     */
    internal fun updateSearchResults(keywords: List<PopularSearchItem>) {
        mPopularSearchTermsAdapter.submitList(keywords)
        binding.rvLatestKeywords.smoothScrollToPosition(0)
    }

    /**
     * The order matters here. The products adapter must exist before bindStoreData, whose
     * load-state collector and text watcher use it. setupAdapters must run before the history
     * observer first delivers a list. Popular terms are requested only when no successful result
     * is held yet, for example on the first load rather than after the view is recreated with the
     * same view model.
     */
    internal fun onSearchScreenRequiredDataSuccess(data: SearchRequiredDataEntity) {
        setupProductsAdapter(data.store)
        bindStoreData(data.storeEntity)
        refreshStore(isLoadHeaderFooter = true)
        setupAdapters(data.storeEntity)

        lifecycleScope.launch {
            val hasInitialLoad = viewModel.state.value.popularItemsResult?.isSuccess == true
            if (hasInitialLoad.not()) {
                viewModel.handleIntent(SearchIntent.LoadPopularSearchTerms)
            }
        }
        // Observed with viewLifecycleOwner, so updates stop at onDestroyView. Each history entry
        // is reduced to its term string.
        viewModel.observeSearchHistory().observe(viewLifecycleOwner) {
            updateHistoryAdapters(it.map { term -> term.term })
        }
    }

    // The history header is shown only while there is search history.
    private fun updateHistoryAdapters(history: List<String>?) {
        // The contains check keeps the header from being added twice on repeated updates. A null
        // or empty list removes the header and clears the history rows.
        if (!history.isNullOrEmpty()) {
            if (!latestKeyWordsAdapter.adapters.contains(mSearchHistoryHeaderAdapter)) {
                latestKeyWordsAdapter.addAdapter(0, mSearchHistoryHeaderAdapter)
            }
        } else {
            latestKeyWordsAdapter.removeAdapter(mSearchHistoryHeaderAdapter)
        }

        mSearchHistoryAdapter.submitList(history)
    }

    /**
     * Applies the store's colors to the toolbar, sort dot, sort button, add-product button and
     * retry button.
     */
    private fun bindStoreHeader(store: StoreEntity) {
        binding.collapsingToolBar.setToolbarColor(store.generalDarkNavigationBackgroundColor)

        binding.ivSortDot.setButtonColors(backgroundColor = store.filledFilteringTagActiveBackgroundColor)

        with(binding) {
            sortBtn.setSortButtonColors(
                store.outlineButtonBackgroundColor,
                store.outlineButtonBorderColor,
                store.outlineButtonIconColor,
                store.outlineButtonTextColor
            )

            btnAddProduct.setButtonColors(
                textColor = store.filledButtonTextColor,
                iconColor = store.filledButtonIconColor,
                backgroundColor = store.filledButtonBackgroundColor
            )

            btnRetry.setButtonColors(
                textColor = store.filledButtonTextColor,
                iconColor = store.filledButtonIconColor,
                backgroundColor = store.filledButtonBackgroundColor
            )
        }
    }

    /**
     * Only the scan button's visibility changes. bindStoreData passes allowBarcodeScanning as the
     * flag.
     */
    private fun setStoreHeaderVisible(hasDeliveryReplacement: Boolean) {
        binding.btnScanBarcode.isVisible = hasDeliveryReplacement
    }

    /**
     * Changes no views. It reports to analytics whether the loaded snapshot is empty for the
     * current query, and it runs on every load-state change.
     */
    internal fun updateEmptyState() {
        val isListEmpty = productsAdapter.snapshot().isEmpty()

        SearchAnalytics
            .getInstance()
            .trackSearchResults(viewModel.query, isListEmpty)
    }

    override fun handleReplacementPopup(
        mainProductObject: ReplacementListItem,
        store: Store
    ) {
        // Nothing happens unless replacements are allowed. The when picks one branch, so when the
        // PAS flag is on, the normal popup is never considered, even if the PAS quantity check
        // returns early.
        if (store.allow_replacements == 1) {
            when {
                AppController.cachedConfig?.getCurrentSnapshot()?.isPasEnabled() == true -> {
                    // Looks up the product's row among the loaded items only. A product that has
                    // not been loaded yields null.
                    val extractLastAddItem = {
                        productsAdapter
                            .snapshot()
                            .items
                            .find { addItem ->
                                addItem.product.pro_id == mainProductObject.product.pro_id
                            }
                    }
                    // The quantity defaults to -1 when the row is missing, and -1 returns early.
                    // For example, with a threshold of 3, quantity 2 opens the sheet, while
                    // quantity 4 returns.
                    val originalCount = extractLastAddItem()?.quantity ?: -1
                    if (originalCount > store.replacementThreshold || originalCount < 0) return

                    showReplacementsSheet(
                        mainProductObject,
                        store,
                        ReplacementSource.PAS_POP_UP,
                        originalCount
                    )
                }

                // The normal popup needs the store flag and the product flag both set to 1, and
                // then the remote replacement activation also set to 1.
                store.isActivate_replacement_in_shopping() == 1 && mainProductObject.product.has_replacement_option == 1 -> {
                    when {
                        AppController.cachedConfig?.getCurrentSnapshot()?.getReplacementActivation() == 1 -> showReplacementsSheet(
                            mainProductObject,
                            store,
                            ReplacementSource.NORMAL_POPUP
                        )
                    }
                }
            }
        }
    }

    /**
     * Formats the count with the default locale. The positive button dismisses the dialog and
     * opens the cart.
     */
    override fun showMaxItemsDialog(maxItems: Int) {
        val message =
            String.format(
                getString(R.string.max_number_items),
                maxItems
            )

        val dialogBuilder = DialogBuilder(requireActivity())
        dialogBuilder
            .setLayout(R.layout.dialog_main_ui)
            .setMessage(message)
            .setNegativeButtonVisibility(8)
            .setPositiveText(getString(R.string.review_the_cart))
            .setOnPositiveClick {
                dialogBuilder.getDialog().dismiss()
                requireActivity().openCart()
            }
            .build()
            .show()
    }

    /**
     * Rebinds the first loaded row whose product id matches. Products not yet paged in are
     * skipped, which is what the -1 check handles.
     */
    private fun notifyProductChanged(productId: String) {
        val currentList = productsAdapter.snapshot()
        if (!currentList.isNullOrEmpty()) {
            val position = productsAdapter
                .snapshot()
                .items
                .indexOfFirst { addItem ->
                    addItem.product.pro_id == productId
                }

            if (position != -1) {
                productsAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Returns early while no store is known. When isLoadHeaderFooter is true, every product in the
     * local list is also rebound. The cart bar is refreshed only when no order is being edited.
     */
    private fun refreshStore(isLoadHeaderFooter: Boolean) {
        val store = currentStoreOrNull() ?: return
        if (isLoadHeaderFooter) {
            loadStoreCache()
        }
        if (orderExtra == null) {
            requireActivity().updateCartBar(false, store)
        }
    }

    /**
     * True when items remain below the last fully visible one. For example, with 20 items, a last
     * visible position of 11 gives true and 19 gives false. It returns false for a non-grid layout
     * or a missing adapter.
     */
    fun canMotionLayoutScroll(): Boolean {
        val layoutManager = binding.rvSearchResults.layoutManager
        if (layoutManager is GridLayoutManager
            && binding.rvSearchResults.adapter != null
        ) {
            return layoutManager.findLastCompletelyVisibleItemPosition() <
                    (binding.rvSearchResults.adapter?.itemCount ?: 0) - 1
        }

        return false
    }

    /**
     * Waits 300 ms for the list to lay out, then re-checks. It only updates a transition that is
     * enabled, so once it has disabled the transition, it never turns it back on.
     */
    internal fun motionLayoutCanScroll() {
        viewLifecycleOwner.lifecycleScope.launch {
            delay(300)
            if (binding.motionLayout.getTransition(R.id.scrollTransition).isEnabled) {
                binding.motionLayout
                    .getTransition(R.id.scrollTransition)
                    .isEnabled = canMotionLayoutScroll()
            }
        }
    }

    internal fun onProductItemClick(item: ItemSearchModel, statistic: Statistic?) {
        openProductDetails(item.product, statistic)
    }

    /**
     * Delivered on the main thread. event.product must be non-null or the !! throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenProductDetails(event: OpenProductDetailsEvent) {
        openProductDetails(
            event.product!!,
            event.statistic
        )
    }

    /**
     * The product and statistic travel as Gson JSON strings. A null statistic is serialized as the
     * string "null".
     */
    private fun openProductDetails(
        product: Product,
        productStatistic: Statistic?,
    ) {
        val intent = Intent(requireContext(), ProductItemDetailsActivity::class.java).apply {
            putExtra("product", Gson().toJson(product, Product::class.java))
            putExtra("SHARED_ORDERS", orderExtra)
            putExtra("SHARED_STATISTIC", Gson().toJson(productStatistic, Statistic::class.java))
        }

        startActivity(intent)
    }

    /**
     * A cart change refreshes the cart bar without rebinding the product rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllScreenontainsCartEvent(addItemEvent: ContainsCartEvent) {
        refreshStore(isLoadHeaderFooter = false)
    }

    /**
     * Rebinds the changed product's row, then refreshes the cart bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllAdaptersEvent(addItemEvent: AddItemEvent) {
        notifyProductChanged(addItemEvent.productId)

        refreshStore(isLoadHeaderFooter = false)
    }

    /**
     * Uses the store's active list when no order is being edited, and the order's list id
     * otherwise. The !! throws if that order has no list id.
     */
    private fun loadStoreCache() {
        val store = currentStoreOrNull() ?: return
        val listId = if (orderExtra == null) {
            store.active_list_id
        } else {
            orderExtra?.listId!!.toLong()
        }

        // Rebinds every locally stored item of that list so their quantities show in the results.
        for (item in StoreDatabase.getListItems(listId, store.storeId)) {
            notifyProductChanged(item.product_id)
        }
    }

    /**
     * Choosing the current filter again does nothing. The dot is hidden for id 0, the same id the
     * text watcher resets to, and shown otherwise. The search then reruns with the new filter.
     */
    override fun onSortOptionSelected(item: SortOption, position: Int) {
        val currentFilter = viewModel.filter
        if (currentFilter?.id != item.id) {
            viewModel.filter = item

            binding.ivSortDot.visibility = if (item.id == 0) View.GONE else View.VISIBLE

            updateSearchInput()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Unregistering here, paired with the isRegistered guard in onViewCreated, keeps one
     * registration across view recreations.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The state is reset before super, and the binding is dropped after it.
     */
    override fun onDestroyView() {
        searchState = SearchViewState()
        super.onDestroyView()
        _binding = null
    }

    /**
     * Each resume rebinds rows from the local list and refreshes the cart bar, picking up changes
     * made on other screens.
     */
    override fun onResume() {
        super.onResume()
        refreshStore(isLoadHeaderFooter = true)
    }

    /**
     * The view state is collected before Init is sent. The camera launcher and EventBus handlers
     * work only once these steps have run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupComposeContent()

        // The guard prevents a second registration when the view is recreated while the fragment
        // lives.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        bindViewsClickListeners()

        observeViewState()

        setupScrollListeners()

        lifecycleScope.launch {
            viewModel.handleIntent(
                SearchIntent.Init(
                    storeExtra,
                    searchTextExtra,
                    orderExtra
                )
            )
        }
    }

    /**
     * Any scroll state change on either list hides the keyboard.
     */
    private fun setupScrollListeners() {
        binding.rvSearchResults.apply {
            setHasFixedSize(true)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    applyKeyboardAction(requireContext(), binding.etSearchQuery, KeyboardAction.HIDE_KEYBOARD)
                }
            })
        }

        binding.rvLatestKeywords.apply {
            setHasFixedSize(true)
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        applyKeyboardAction(requireContext(), binding.etSearchQuery, KeyboardAction.HIDE_KEYBOARD)
                    }
                }
            )
        }
    }

    /**
     * Every other button is wired in setupAdapters once store data is known.
     */
    private fun bindViewsClickListeners() {
        binding.btnBack.setOnClickListener { requireActivity().onBackPressed() }
        binding.btnClearSearch.setOnClickListener(::onSearchClearClick)
        binding.sortBtn.setOnClickListener(::onSortClick)
        binding.btnRetry.setOnClickListener(::onRetryClick)
    }

    /**
     * Resets the view model's query. Clearing the text then drives the watcher's blank branch,
     * which empties the results.
     */
    private fun onSearchClearClick(view: View) {
        lifecycleScope.launch {
            viewModel.searchProductsQuery("", "", "")
        }
        binding.etSearchQuery.setText("")
    }

    /**
     * Opens the sheet with the current filter. The choice comes back through onSortOptionSelected.
     */
    private fun onSortClick(view: View) {
        SortOptionsBottomSheet(
            viewModel.filter,
            this,
            listPosition
        ).show(requireActivity().supportFragmentManager, null)
    }

    /**
     * Shows progress, hides the error view and asks paging to retry the failed load.
     */
    private fun onRetryClick(view: View) {
        binding.progressBar.isVisible = true
        binding.errorLayout.visibility = View.GONE
        productsAdapter.retry()
    }

    private fun updateSearchInput() {
        // The length check uses the trimmed text, while the adapter receives the raw text. For
        // example, " ab " trims to "ab", two characters, so the query is cleared, while "abc" is
        // searched.
        val query = binding.etSearchQuery.text.trim().toString()
        searchInputJob?.cancel()
        searchInputJob = lifecycleScope.launch {
            productsAdapter.setSearchQuery(binding.etSearchQuery.text.toString())
            if (query.isEmpty() || query.length <= 2) {
                viewModel.searchProductsQuery("", "", "")
                binding.progressBar.visibility = View.GONE
                return@launch
            }
            binding.progressBar.visibility = View.VISIBLE
            // The query is searched first, so the history keeps it rather than the one before.
            val results = viewModel.searchProductsQuery(query, "", "")
            viewModel.handleIntent(SearchIntent.SearchStarted)
            // Collection lasts until the next call cancels the job. collectLatest drops work for
            // an older PagingData when a new one arrives.
            results
                .distinctUntilChanged()
                .collectLatest { pagingData ->
                    updateSearchInputCollector(this@SearchFragment, pagingData)
                }
        }
    }

    /**
     * Builds a fresh adapter from the store and the current query and attaches it to the results
     * list.
     */
    private fun setupProductsAdapter(store: Store) {
        productsAdapter = SearchProductsAdapter(
            ProductItemDelegateAdapter.create(
                4,
                viewModel.query,
                null,
                null,
                null
            ),
            orderExtra,
            store,
            this,
            ProductItemClickHandler(this)
        )
        binding.rvSearchResults.adapter = productsAdapter
    }

    /**
     * Shows the progress bar and rebuilds the keyword adapters. The click handlers capture the
     * given store, so with a null store the scan button does nothing and no product dialog
     * appears.
     */
    private fun setupAdapters(store: StoreEntity?) {
        binding.progressBar.isVisible = true

        mPopularSearchTermsAdapter = PopularSearchTermsAdapter(PopularSearchClickHandler(this))

        mSearchHistoryAdapter = SearchHistoryAdapter(HistorySearchClickHandler(this))

        mSearchHistoryHeaderAdapter = SearchHistoryHeaderAdapter(
            null,
            HistoryClearClickHandler(this)
        )

        latestKeyWordsAdapter = ConcatAdapter(
            listOf(
                mSearchHistoryAdapter,
                mPopularSearchTermsAdapter,
            )
        )

        binding.rvLatestKeywords.adapter = latestKeyWordsAdapter

        binding.btnScanBarcode.setOnClickListener { onScanButtonClick(store) }
        binding.btnAddProduct.setOnClickListener { onAddProductClick(store) }
    }

    /**
     * Passes the store fields to scanBarcode in its parameter order.
     */
    private fun onScanButtonClick(store: StoreEntity?) {
        scanBarcode(
            store?.id,
            store?.allowReplacements,
            store?.marketSegment,
            store?.storeBranchId
        )
    }

    private fun onAddProductClick(store: StoreEntity?) {
        showAddCustomProductDialog(store?.id)
    }

    /**
     * Collects load states for the view's lifetime. Each change updates the views, reports
     * emptiness and re-checks whether the motion layout may scroll.
     */
    private fun handleProductsView() {
        viewLifecycleOwner.lifecycleScope.launch {
            productsAdapter.loadStateFlow.collectLatest { loadStates ->
                handleProductsView(this@SearchFragment, loadStates)
                updateEmptyState()
                motionLayoutCanScroll()
            }
        }
    }

    /**
     * Colors come first, then the scan button, then the search box and its watcher, and finally
     * the load-state collector.
     */
    private fun bindStoreData(store: StoreEntity) {
        bindStoreHeader(store)
        setStoreHeaderVisible(store.allowBarcodeScanning)
        bindSearchView(store.customSearchPlaceholder)
        handleProductsView()
    }

    /**
     * The composition is disposed with the view tree's lifecycle, so it does not outlive the
     * fragment's view. At most one card is shown.
     */
    private fun setupComposeContent() {
        binding.composeView.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ContentCardsBanner(
                    loadingFlow,
                    CardFilterPredicate(this@SearchFragment),
                    CardActionHandler(this@SearchFragment),
                    modifier = Modifier.padding(16.dp),
                    maxCards = 1,
                    onCardsDisplayed = CardsListObserver(this@SearchFragment)
                )
            }
        }
    }

    // A content card is shown only for search cards whose keywords contain the current
    // query and, when retailer ids are given, whose retailer ids contain the current store.
    internal fun shouldShowCard(card: Card): Boolean {
        // Splits the comma lists, trims and lowercases them. For example, "Milk, Bread" becomes
        // milk and bread. The query must equal a whole keyword, so "mil" does not match. A missing
        // storeExtra never matches a given retailer list.
        val keywords = (card.extras["keyword"] as String?)
            ?.split(",")
            ?.map { it.trim().lowercase() }
        val retailerIds = (card.extras["retailerId"] as String?)
            ?.split(",")
            ?.map { it.trim().lowercase() }
        val type = (card.extras["type"] as String?)?.lowercase()

        if (type == "search" && keywords != null && keywords.contains(getSearchQuery().lowercase())) {
            if ((retailerIds != null && retailerIds.contains(storeExtra?.retailerId?.lowercase())) || retailerIds == null) {
                return true
            }
        }
        return false
    }

    /**
     * A deep-link text is tagged "Deeplink" and placed in the box with the cursor at its end. A
     * non-blank placeholder replaces the hint.
     */
    private fun bindSearchView(screenTitle: String?) {
        if (searchTextExtra.isNullOrBlank().not()) {
            lifecycleScope.launch {
                viewModel.handleIntent(SearchIntent.SetSearchSource("Deeplink"))
            }
            binding.etSearchQuery.setText(searchTextExtra)
            binding.etSearchQuery.setSelection(searchTextExtra?.length ?: 0)
        }

        if (screenTitle.isNullOrBlank().not()) {
            binding.etSearchQuery.apply {
                hint = screenTitle
            }
        }

        // After 300 ms without changes, the sort resets to best match and the banner is told
        // loading is false. Non-blank text shows the results list, falling back to the keyword
        // lists at two characters or fewer. Blank text shows the keyword lists and empties the
        // paged results. updateSearchInput runs in every case.
        binding.etSearchQuery.textChangesFlow()
            .debounce(300)
            .onEach { text ->
                viewModel.filter = SortOption(0, getString(R.string.best_match))
                binding.ivSortDot.visibility = View.GONE
                // This suspends the watcher until the banner collector takes the value.
                loadingFlow.emit(false)
                if (text.isNullOrBlank().not()) {
                    bindSearchViewTypingJob(this@SearchFragment)
                    val convertedText = text.toString()

                    binding.btnScanBarcode.visibility = View.GONE
                    binding.btnClearSearch.visibility = View.VISIBLE
                    binding.rvSearchResults.visibility = View.VISIBLE
                    binding.rvLatestKeywords.visibility = View.GONE

                    if (convertedText.length <= 2) {
                        binding.rvSearchResults.visibility = View.GONE
                        binding.emptySearchLayout.visibility = View.GONE
                        binding.rvLatestKeywords.visibility = View.VISIBLE
                    }
                    // Launched rather than awaited, so the watcher goes on to updateSearchInput
                    // without waiting for the banner.
                    lifecycleScope.launch {
                        loadingFlow.emit(true)
                    }
                } else {
                    binding.btnClearSearch.visibility = View.GONE
                    binding.searchResultsInfo.visibility = View.GONE
                    binding.rvSearchResults.visibility = View.GONE
                    binding.emptySearchLayout.visibility = View.GONE
                    binding.rvLatestKeywords.visibility = View.VISIBLE
                    binding.btnScanBarcode.isVisible =
                        viewModel.currentStore?.allowBarcodeScanning == true
                    productsAdapter.submitData(
                        lifecycle,
                        PagingData.empty()
                    )
                }
                updateSearchInput()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The search key searches at once, skipping the debounce, and consumes the event. Any
        // other action is left to the default handling.
        binding.etSearchQuery.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    applyKeyboardAction(requireContext(), binding.etSearchQuery, KeyboardAction.HIDE_KEYBOARD)
                    updateSearchInput()

                    true
                }

                else -> false
            }
        }
    }

    /**
     * Collects only while the view is at least STARTED and pauses otherwise.
     */
    private fun observeViewState() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect(SearchStateCollector(this@SearchFragment))
        }
    }
}

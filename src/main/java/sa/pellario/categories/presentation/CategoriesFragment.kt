/*
 * Shows a store's categories as tabs over a ViewPager2 that cannot be swiped, with a toolbar for
 * back, barcode scan and cart, and a bottom bar that sums up the cart. On view creation it reads
 * the store and category data from navigation arguments, sends a Fetch intent to
 * CategoriesViewModel and collects that view model's state. A new categories result builds the
 * pager adapter and links tabs to pages through TabLayoutMediator. Selecting a tab sends a Select
 * intent carrying that tab's category and the current section. The cart bar is redrawn from
 * AppController.currentStore whenever SharedStoreViewModel's signal emits, and the scan button
 * runs the camera-permission flow before starting ScanProductBarcodeActivity.
 */
package sa.pellario.categories.presentation

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import cart.CartUtils
import checkout.openCheckout
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.ScanProductBarcodeActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textview.MaterialTextView
import com.norlaria.nanamarket.DialogBuilder
import formatting.NumberFormatter
import r8.CartTotalLayoutBinding as CartBinding
import r8.FragmentCategoriesBinding as CategoriesBinding
import r8.CategoriesHeaderBinding as ToolbarBinding
import dagger.hilt.android.AndroidEntryPoint
import extensions.describeFailure
import utils.openAppSettings
import extensions.openCart
import sa.pellario.categories.presentation.FilterSelection
import kotlinx.coroutines.launch
import logging.Logger
import sa.pellario.core.exception.Failure
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.store.presentation.SharedStoreViewModel
import sa.pellario.traceperformance.PerformanceTrace
import extensions.setToolbarColor as applyBackgroundColor
import extensions.setButtonColors as applyButtonColors
import styles.applyTabColors
import styles.applyTextColors
import styles.toPx
import extensions.hide
import extensions.show
import androidx.navigation.fragment.findNavController

/**
 * Hilt injects this fragment through the Hilt_CategoriesFragment superclass, which the annotation
 * ties to BaseFragment; the fragment also listens to its own tab layout for selections.
 */
@AndroidEntryPoint(BaseFragment::class)
class CategoriesFragment : Hilt_CategoriesFragment(), TabLayout.OnTabSelectedListener {
    /**
     * Holds a value only between onCreateView and onDestroyView, so every use with !! assumes a
     * live view.
     */
    private var binding: CategoriesBinding? = null
    /**
     * Section name passed with each Select intent; setupPager seeds it from initialTab, and
     * loadCategoryForTab switches it to "products" after the first selection.
     */
    private var selectedSection: String? = null
    /**
     * Memoised lookups for findCachedViewById; it must be cleared with the view, because the
     * entries point into one view hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Lazy, so requireArguments runs on first use after the fragment has its arguments, not at
     * construction.
     */
    private val navArgs by lazy { CategoriesFragmentArgs.fromBundle(requireArguments()) }
    private var toolbarBinding: ToolbarBinding? = null
    private var cartBinding: CartBinding? = null
    private val store: StoreEntity by lazy { navArgs.store }
    private val storeCode: String by lazy {navArgs.storeCode}
    private val categories: List<StoreCategoryEntity>? by lazy { navArgs.categories?.toList() }
    private val categoryId: String? by lazy { navArgs.categoryId }
    private val subcategoryId: String? by lazy { navArgs.subcategoryId }
    private val categoriesTrace: PerformanceTrace? by lazy {
        navArgs.categoriesTrace
    }
    private val productsTrace: PerformanceTrace? by lazy {
        navArgs.productsTrace
    }
    private val initialTab: String? by lazy { navArgs.initialTab }
    private val sharedViewModel: SharedStoreViewModel by activityViewModels()
    private val viewModel: CategoriesViewModel by viewModels()
    /**
     * The categories result already rendered; observeViewState compares against it so the pager is
     * rebuilt only when that result changes.
     */
    private var uiState = CategoriesUiState()

    /**
     * Registered as a property initializer, so registration happens before the fragment starts, as
     * the Activity Result API requires.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // Re-runs the normal entry point, which now passes the permission check and opens
                // the scanner.
                scanBarcodeIfPermitted(
                    store.id,
                    store.storeBranchId,
                    store.marketSegment,
                    store.allowReplacements
                )
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
                // A denial with no rationale to show usually means the user chose not to be asked
                // again, so the only way forward is the app settings screen.
                showCameraSettingsDialog()
            }
        }

    override fun screenName() = "CategoriesFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The toolbar and cart bindings are nested bindings inside the root layout, so they are
        // taken from it rather than inflated separately.
        binding = CategoriesBinding.inflate(inflater, container, false)
        toolbarBinding = binding!!.toolbar
        cartBinding = binding!!.cart
        return binding!!.root
    }

    override fun onDestroyView() {
        // Detaches the listener before the views go away, so the tab layout does not keep a
        // reference to this fragment's next view.
        toolbarBinding!!.tabLayout.removeOnTabSelectedListener(this)
        // Its next view (back from a screen above it) shows the categories again.
        uiState = CategoriesUiState()
        // Cached views belong to the hierarchy being destroyed; keeping them would hand stale
        // views to the next onViewCreated.
        viewCache.clear()
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.log(
            "Categories size: ${categories?.size ?: 0}" +
            " -- CategoryId: ${categoryId ?: "Is null"}" +
            " -- SubcategoryId: ${subcategoryId ?: "Is null"}"
        )

        // Replaces the process-wide FilterSelection map in the companion object on every view
        // creation. Callers reading cache afterwards see the new, empty map.
        _cache = androidx.collection.ArrayMap()

        // Add top offset for edge-to-edge
        val toolbarHeight = toolbarBinding!!.clHeader.minHeight + toolbarBinding!!.tabLayout.height
        // The status-bar inset is added to the header height and to both guidelines. For example,
        // a 56 px min height plus a 48 px tab layout gives toolbarHeight 104; a 24 px top inset
        // makes the min height and guideBottom 128 and guideTop 24.
        ViewCompat.setOnApplyWindowInsetsListener(
            toolbarBinding!!.clHeader
        ) { _, windowInsets ->
            val top = windowInsets.getInsets(
                WindowInsetsCompat.Type.statusBars()
            ).top
            toolbarBinding!!.clHeader.minimumHeight = toolbarHeight + top
            toolbarBinding!!.guideTop.setGuidelineBegin(top)
            toolbarBinding!!.guideBottom.setGuidelineBegin(toolbarHeight + top)
            // Returns the insets unconsumed, so child views still receive them.
            windowInsets
        }

        // Asks for a fresh inset dispatch so the listener runs even if the insets were delivered
        // before it was set.
        ViewCompat.requestApplyInsets(view)

        bindClickListeners()
        observeViewState()
        // Always requests page 1; when the store has no branch id the request falls back to 0.
        lifecycleScope.launch {
            viewModel.handleIntent(
                CategoriesIntent.Fetch(
                    storeId = store.id,
                    page = 1,
                    storeBranchId = store.storeBranchId ?: 0,
                    categories = categories
                )
            )
        }
        bindStoreSummary(store)
    }

    private fun bindClickListeners() {
        with(toolbarBinding!!) {
            back.setOnClickListener(::onBackClicked)
            scan.setOnClickListener(::onScanClicked)
            cart.setOnClickListener(::onCartButtonClicked)
        }

        with(cartBinding!!) {
            checkout.setOnClickListener(::onCheckoutClicked)
            cartLayout.setOnClickListener(::onCartLayoutClicked)
        }
    }

    private fun observeViewState() {
        // Collection runs only while the view is at least STARTED and stops with the view's
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect { state ->
                if (uiState.categories != state.categories) {
                    uiState = uiState.copy(categories = state.categories)

                    // Null categories update uiState but render nothing. Otherwise the Failure
                    // side goes to onStoreCategoriesFailed and the list side to
                    // onStoreCategoriesSuccess.
                    state.categories?.fold(
                        ::onStoreCategoriesFailed,
                        ::onStoreCategoriesSuccess
                    )
                }
            }
        }

        // This observes against the view's lifecycle, not the activity's.
        sharedViewModel.getSignal().observe(viewLifecycleOwner, cartObserver())
    }

    /**
     * Each call builds a new Observer; renderCart reads everything it draws from
     * AppController.currentStore.
     */
    private fun cartObserver() = Observer<Boolean> { renderCart(it) }

    private fun showCameraPermissionRationale() {
        val dialogBuilder = DialogBuilder(requireContext())
        dialogBuilder.setTitle(getString(R.string.get_permissions))
            .setMessage(getString(R.string.why_we_need_camera_permisstion))
            .setNegativeText(getString(R.string.no_accept))
            .setOnNegativeClick { dismissRationale(dialogBuilder) }
            .setPositiveText(getString(R.string.ok))
            .setOnPositiveClick { onRationaleAccepted(dialogBuilder) }
            .build()
            .show()
    }

    private fun showCameraSettingsDialog() {
        val dialogBuilder = DialogBuilder(requireContext())
        dialogBuilder.setTitle(getString(R.string.enable_access_in_app_settings))
            .setMessage(
                getString(R.string.camera_permission_never_ask_again_message_part_1) + "\n" +
                    getString(R.string.camera_permission_never_ask_again_message_part_2)
            )
            .setNegativeText(getString(R.string.not_now))
            .setOnNegativeClick { dismissSettingsDialog(dialogBuilder) }
            .setPositiveText(getString(R.string.app_settings))
            .setOnPositiveClick { onOpenSettingsClicked(dialogBuilder) }
            .build()
            .show()
    }

    /**
     * Dismisses the rationale first, then asks the system again; the result comes back through
     * cameraPermissionLauncher.
     */
    private fun onRationaleAccepted(dialogBuilder: DialogBuilder) {
        dialogBuilder.getDialog().dismiss()
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun dismissRationale(dialogBuilder: DialogBuilder) {
        dialogBuilder.getDialog().dismiss()
    }

    private fun onOpenSettingsClicked(dialogBuilder: DialogBuilder) {
        dialogBuilder.getDialog().dismiss()
        requireContext().openAppSettings()
    }

    private fun dismissSettingsDialog(dialogBuilder: DialogBuilder) {
        dialogBuilder.getDialog().dismiss()
    }

    private fun onScanClicked(view: View) {
        scanBarcodeIfPermitted(
            storeId = store.id,
            storeBranchId = store.storeBranchId,
            allowReplacement = store.allowReplacements,
            marketSegment = store.marketSegment
        )
    }

    /**
     * Nothing happens at all, not even a message, when storeId is null or blank or storeBranchId
     * is null. Otherwise the scanner opens if the camera is already granted, a rationale dialog is
     * shown if Android says one is due, and in any other case the system permission prompt is
     * launched.
     */
    private fun scanBarcodeIfPermitted(
        storeId: String?,
        storeBranchId: String?,
        marketSegment: String?,
        allowReplacement: Int?
    ) {
        if (!storeId.isNullOrBlank() && storeBranchId != null) {
            when {
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED -> {
                    // A missing allowReplacement value is passed to the scanner as 0.
                    ScanProductBarcodeActivity.start(
                        requireContext(), storeId, allowReplacement ?: 0, storeBranchId, marketSegment
                    )
                }
                ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA) -> {
                    showCameraPermissionRationale()
                }
                else -> cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun onCartButtonClicked(view: View) {
        openCartScreen()
    }

    private fun onCheckoutClicked(view: View) {
        requireActivity().openCheckout()
    }

    private fun onCartLayoutClicked(view: View) {
        requireActivity().openCheckout()
    }

    private fun onBackClicked(view: View) {
        findNavController().popBackStack()
    }

    /**
     * The store's colour fields are applied as follows: pricePolicyTitle is both the header
     * background and the tab indicator, and the tab text is white. Both cart views must exist in
     * the inflated layout, because a null lookup fails the cast.
     */
    private fun bindStoreSummary(store: StoreEntity) = with(store) {
        applyHeaderStyle(pricePolicyTitle, pricePolicyTitle, "#ffffff")

        val viewCart = findCachedViewById(R.id.viewCart) as MaterialButton
        viewCart.applyButtonColors(
            backgroundColor = pricePolicyNote,
            iconColor = currency,
            textColor = filledButtonTextColor
        )

        val cartTotal = findCachedViewById(R.id.cartTotal) as MaterialTextView
        cartTotal.applyTextColors(currency, filledButtonTextColor, 0.7f)

        setScanVisible(allowBarcodeScanning)
        setBannerText(extraInfo)
        cartObserver()
    }

    private fun applyHeaderStyle(headerColor: String?, tabIndicatorColor: String?, tabTextColor: String?) {
        with(toolbarBinding!!) {
            clHeader.applyBackgroundColor(headerColor)
            tabLayout.applyTabColors(tabIndicatorColor, tabTextColor)
        }
    }

    /**
     * Blank or null text leaves whatever the banner already shows.
     */
    private fun setBannerText(text: String?) {
        if (!text.isNullOrBlank()) {
            toolbarBinding!!.banner.text = text
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden scan button takes no space in the toolbar.
     */
    private fun setScanVisible(visible: Boolean) {
        toolbarBinding!!.scan.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    private fun openCartScreen() {
        requireContext().openCart(store, source = "Categories")
        // Called right after starting the cart screen, so the slide-in-from-bottom animation
        // applies to that transition.
        requireActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        Logger.log("onTabSelected: ${tab.tag}")
        loadCategoryForTab(tab)
    }
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * Tags that are not a StoreCategoryEntity end the coroutine without sending anything.
     * AppController.currentStore must be set by the time a tab is chosen. The Select intent is
     * sent with the section as it stands, and only then is the section switched to "products". So
     * the first selection carries initialTab and every later one carries "products".
     */
    private fun loadCategoryForTab(tab: TabLayout.Tab) {
        try {
            lifecycleScope.launch {
                val category = tab.tag as? StoreCategoryEntity ?: return@launch
                val currentStore = AppController.currentStore!!
                viewModel.handleIntent(
                    CategoriesIntent.Select(
                        currentStore,
                        category,
                        tab.position,
                        selectedSection,
                        storeCode
                    )
                )
                selectedSection = "products"
            }
        }
        catch (ex: ClassCastException) {
            Logger.exception(ex, null)
        }
    }

    /**
     * Returns null when there is no view yet or the id is not found. Nulls are not cached, so a
     * later call can still find the view.
     */
    private fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    private fun onStoreCategoriesFailed(failure: Failure) {
        Logger.log(describeFailure(failure))
    }

    /**
     * An empty list builds no pager, so the tabs stay empty. The start index is the position of
     * categoryId: for ids [a, b, c] and categoryId b it is 1, and it is -1 when categoryId is null
     * or absent.
     */
    private fun onStoreCategoriesSuccess(categories: List<StoreCategoryEntity>) {
        if (categories.isEmpty()) return
        val index = categories.indexOfFirst { it.id == categoryId }
        setupPager(categories, index, subcategoryId)
    }

    /**
     * Swiping is turned off, so pages change only through the tabs or code.
     */
    private fun setupPager(categories: List<StoreCategoryEntity>, startIndex: Int, subcategoryId: String?,) {
        binding!!.pager.isUserInputEnabled = false

        selectedSection = initialTab
        // A start index of -1 or one out of range makes the first category the adapter's initial
        // one.
        val adapter = CategoryPagerAdapter(
            fragment = this,
            store = store,
            initialCategory = if (startIndex in categories.indices) categories[startIndex] else categories[0],
            subcategoryId = subcategoryId,
            categories = categories,
            categoriesTrace = categoriesTrace,
            productsTrace = productsTrace,
            initialTab = selectedSection,
        )

        binding!!.pager.adapter = adapter

        // Attach TabLayout to ViewPager2
        TabLayoutMediator(toolbarBinding!!.tabLayout, binding!!.pager) { tab, position ->
            configureTab(categories, tab, position)
        }.attach()
        // Added after attach, so tab selections made while the mediator fills the tab layout are
        // not reported here; later selections, including one that follows a page change, are.
        toolbarBinding!!.tabLayout.addOnTabSelectedListener(this)

        // Apply initial selection
        binding!!.pager.apply {
            // Posted so the page is set after the adapter and tabs are in place, not during this
            // frame's setup.
            post { applyPageSelection(this, startIndex) }
        }
    }

    /**
     * The position indexes the same list given to the adapter, and the tag stored here is what
     * loadCategoryForTab reads back.
     */
    private fun configureTab(
        categories: List<StoreCategoryEntity>,
        tab: TabLayout.Tab,
        position: Int
    ) {
        val category = categories[position]
        tab.tag = category
        tab.text = category.title
    }

    private fun applyPageSelection(pager: ViewPager2, index: Int) {
        pager.currentItem = index
        // Re-applies the page transformer to the page now shown.
        pager.requestTransform()
    }

    /**
     * The bar is rebuilt from AppController.currentStore each time. The remaining-to-minimum
     * amount is minimumOrder minus the total, for example 50 - 35.5 = 14.5 before
     * NumberFormatter.round. toFree is the gap to free delivery. diff works out equal to the cart
     * total, and max is the free-delivery threshold truncated to Int.
     */
    private fun renderCart(cartChanged: Boolean?) = with(cartBinding!!) {
        val singleton = AppController.currentStore!!
        val currentItems = CartUtils.activeItems(singleton.active_list_id, singleton.storeId)
        val totalNow = CartUtils.total(currentItems)
        val minimum = singleton.minimumOrder
        val min = NumberFormatter.round((minimum - totalNow).toFloat()).toString()
        val toFree = singleton.free_delivery_from_amount - totalNow
        val diff = singleton.free_delivery_from_amount - toFree
        val max = singleton.free_delivery_from_amount.toInt()

        // When the cart bar is switched off globally, the whole cart layout is hidden and no text
        // is built.
        if (AppController.showCartBar) {
            val text: CharSequence
            val sb = SpannableStringBuilder()
            // An empty cart shows a two-line message with a bold first line, and hides the item
            // count and the progress bar.
            if (currentItems.size == 0) {
                checkout.setPaddingRelative(16.toPx(), 0, 16.toPx(), 0)
                cartTotal.hide()
                cartFreeDeliveryProgress.hide()

                sb.run {
                    val boldStyle = StyleSpan(Typeface.BOLD)
                    val boldStart = length
                    append(getString(R.string.cart_empty_tv1))
                    setSpan(boldStyle, boldStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append("\n")
                    append(getString(R.string.cart_empty_tv2))
                }
                text = sb
            } else {
                // A non-empty cart shows its item count and uses a wider end padding on the
                // checkout view than the empty case.
                checkout.setPaddingRelative(16.toPx(), 0, 60.toPx(), 0)
                cartTotal.show()
                cartTotal.text = currentItems.size.toString()
                cartFreeDeliveryProgress.hide()

                when {
                    // Checked first, so a cart below the minimum order shows the amount still
                    // needed (red and bold) and the minimum itself (black and bold). The progress
                    // bar stays hidden even when a free-delivery threshold exists.
                    totalNow < singleton.minimumOrder -> {
                        sb.append(getString(R.string.minimum_txt_1))
                        val color1 = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.redD0161B))
                        val startCode = sb.length
                        val boldStyle = StyleSpan(Typeface.BOLD)
                        val start = sb.length
                        sb.append(" $min ${singleton.showCurrency} ")
                        sb.setSpan(boldStyle, start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(color1, startCode, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                        sb.append(getString(R.string.minimum_txt_2))
                        val color2 = ForegroundColorSpan(Color.BLACK)
                        val start2 = sb.length
                        val boldStyle2 = StyleSpan(Typeface.BOLD)
                        val start3 = sb.length
                        sb.append(" ${singleton.minimumOrder} ${singleton.showCurrency}")
                        sb.setSpan(boldStyle2, start3, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(color2, start2, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // Reached only when the minimum order is met and a free-delivery threshold is
                    // set.
                    singleton.free_delivery_from_amount.toFloat() != 0f -> {
                        cartFreeDeliveryProgress.show()
                        val distance: Int
                        // Once the total reaches the threshold, the bar is filled to max.
                        // Otherwise the progress is the cart total: a threshold of 100 and a total
                        // of 30 give toFree 70, a progress of 30 out of 100, and the text shows 70
                        // in red bold.
                        if (singleton.free_delivery_from_amount != 0.0 && totalNow >= singleton.free_delivery_from_amount) {
                            sb.append(getString(R.string.free_amount_delivery_order))
                            distance = singleton.free_delivery_from_amount.toInt()
                        } else {
                            distance = diff.toInt()
                            sb.append(getString(R.string.minimum_txt_1))
                            val color1 = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.redD0161B))
                            val startCode = sb.length
                            val boldStyle = StyleSpan(Typeface.BOLD)
                            val start = sb.length
                            sb.append(" ${singleton.showCurrency}  ${NumberFormatter.format(toFree)}")
                            sb.setSpan(boldStyle, start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            sb.setSpan(color1, startCode, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            sb.append(getString(R.string.to_get_free_amount))
                        }
                        cartFreeDeliveryProgress.max = max
                        cartFreeDeliveryProgress.progress = distance
                    }
                    else -> {
                        // No free-delivery threshold, so the text shows the no-free-delivery
                        // message and then the rounded cart total in black bold on a new line.
                        cartFreeDeliveryProgress.hide()
                        sb.append(getString(R.string.cart_no_free_delivery))
                        sb.append("\n")
                        val color1 = ForegroundColorSpan(Color.BLACK)
                        val startCode = sb.length
                        val boldStyle = StyleSpan(Typeface.BOLD)
                        val start = sb.length
                        sb.append(NumberFormatter.round(totalNow.toFloat()).toString())
                        sb.setSpan(boldStyle, start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(color1, startCode, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                text = sb
            }
            couldReachFree.text = text
        } else cartLayout.hide()
    }

    companion object {
        /**
         * Lives in the companion, so one map is shared by every instance in the process until
         * onViewCreated replaces it.
         */
        private var _cache = androidx.collection.ArrayMap<String, FilterSelection>()
        /**
         * The getter reads _cache on each access, so callers always get the current map. A
         * reference kept from earlier still points at the map that was replaced.
         */
        val cache: androidx.collection.ArrayMap<String, FilterSelection> get() = _cache
    }
}

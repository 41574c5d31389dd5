/*
 * Shows one product's details, either for the current store or for a product inside a shared order
 * (the latter when the SHARED_ORDERS extra is present). onCreate decodes the intent extras, picks
 * the store, store id and order group id, and builds a ChatSupportBinding model for the layout. It
 * then asks ProductDetailsMainViewModel to load through setProductMain and wires the offers, sizes
 * and bundles adapters. LiveData observers rebuild the remaining list adapters and the product
 * model as data arrives. EventBus subscribers, registered in onCreate and unregistered in
 * onDestroy, react on the main thread to cart, order, replacement and logout events. Whenever the
 * shown product changes, currentProductModel is rebuilt and passed to binding.setProductModel,
 * usually followed by setupImages.
 */
package com.norlaria.nanamarket.product

import events.AddItemEvent
import events.OrderChangedEvent
import events.OrderRefreshEvent
import events.ProductIdEvent
import events.QuantityChangedEvent
import events.ReplacementOptionEvent
import events.ReplacementRefreshEvent
import events.LogoutEvent
import events.ProductRefreshEvent
import events.ProductLoadEvent
import events.ProductLoadRequest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.BR
import com.norlaria.nanamarket.favourite.viewmodel.FavouriteMainViewModel
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.product.viewmodel.ProductDetailsMainViewModel
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
import com.norlaria.nanamarket.store.model.ReplacementOptionConfig
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import com.newrelic.agent.android.instrumentation.Instrumented
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.norlaria.nanamarket.R
import r8.ActivityProductItemDetailsBinding
import com.norlaria.nanamarket.order.Order
import gallery.ProductImagesAdapter
import adapters.PromotionBundlesAdapter
import adapters.ProductListAdapter
import adapters.ProductSizesAdapter
import productmodel.ChatSupportBinding
import productmodel.ProductActionCallbacks
import cart.CartItem
import models.PromotionFilter
import promotion.QuantityState
import catalog.TypedItem
import replacement.ReplacementListItem
import orders.OrderUtils
import analytics.ProductAnalytics
import analytics.AddressAnalytics
import utils.navigateHome
import navigation.IntentHelper
import guest.GuestUserChecker
import locale.LocaleProvider
import logging.Logger
import utils.ActivationKeys
import com.norlaria.nanamarket.DialogBuilder
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Random

@Instrumented
@AndroidEntryPoint(AppCompatActivity::class)
class ProductItemDetailsActivity : Hilt_ProductItemDetailsActivity(), ProductActionCallbacks {

    /**
     * Assigned by DataBindingUtil in onCreate; every other method and observer reads it, so none
     * may run before onCreate sets it.
     */
    lateinit var binding: ActivityProductItemDetailsBinding
    /**
     * Resolved in onCreate in this order: the SHARED_STORE JSON, then a Store built from
     * sharedOrder, then AppController.currentStore.
     */
    lateinit var currentStore: Store
    /**
     * Replaced by onCurrentProductLoaded and onLoadProductSize; the pro_id checks in the event
     * handlers compare against whichever product is current at that moment.
     */
    private lateinit var currentProduct: Product
    /**
     * Rebuilt with the same arguments in several places; each rebuild must be followed by
     * binding.setProductModel, or the layout keeps showing the old instance.
     */
    private lateinit var currentProductModel: ChatSupportBinding
    /**
     * Assigned only when viewModel.replacementProduct emits a non-null product.
     */
    lateinit var replacementProductModel: ChatSupportBinding
    lateinit var productOffersAdapter: ProductListAdapter
    lateinit var productSizesAdapter: ProductSizesAdapter
    lateinit var productImagesAdapter: ProductImagesAdapter

    /**
     * Read only for the analytics call in trackProductView; null when the extra is absent.
     */
    private val deepLink: String? by lazy { intent.getStringExtra("DEEP_LINK") }

    /**
     * Non-null only when the screen was opened with a SHARED_ORDERS parcel. Null selects the store
     * flow: ids come from currentStore, view analytics are sent and the cart toast shows its
     * button.
     */
    var sharedOrder: Order? = null
        private set
    /**
     * Parsed from the SHARED_STATISTIC JSON and may be null; its getAddedFrom value decides
     * isSuggestionFlow.
     */
    var statistic: PromotionFilter? = null
        private set
    /**
     * Set in onCreate from the store or the shared order; when it is null, replacement-sheet data
     * and order updates are skipped.
     */
    private var storeId: String? = ""
    /**
     * AppController.currentStoreId in the store flow, sharedOrder.orderGroupId otherwise; passed
     * to every ProductListAdapter.
     */
    private var orderGroupId: Long = 0L
    private var sharedSuggestion: String? = null
    private var isSuggestionFlow = false
    /**
     * Backing list for productSizesAdapter; cleared and refilled on each non-empty allowedProducts
     * emission.
     */
    private val sizeProducts = arrayListOf<Product>()
    /**
     * Handed empty to productOffersAdapter in onCreate; promotionVisible later replaces the
     * adapter's items.
     */
    private val offers = arrayListOf<Product>()
    private var promotionBundles = arrayListOf<TypedItem>()

    /**
     * These adapters stay null until their LiveData first emits, which is why onResume and the
     * event handlers check them before use.
     */
    private var relatedAdapter: ProductListAdapter? = null
    private var variationsAdapter: ProductListAdapter? = null
    private var alternativesAdapter: ProductListAdapter? = null
    private var bundlesAdapter: PromotionBundlesAdapter? = null

    private var dialog: Dialog? = null
    private var isActivityResumed = false
    /**
     * Filled only in the shared-order flow and then passed to viewModel.setCartItems.
     */
    private var cartItems: ArrayList<CartItem>? = null

    private val viewModel: ProductDetailsMainViewModel by viewModels()
    val favouriteViewModel: FavouriteMainViewModel by viewModels()


    /**
     * Shows a custom toast as a non-focusable PopupWindow at the bottom of the given view. It
     * closes after 4000 ms or on any touch. The view-cart button is visible only in the store flow
     * and opens the lists screen.
     */
    private fun showCartToast(localViewGroup: View) {
        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val toastLayout = layoutInflater!!.inflate(R.layout.toast_layout, null)
        val widthSpecToast = LinearLayout.LayoutParams.WRAP_CONTENT
        val heightSpecToast = LinearLayout.LayoutParams.WRAP_CONTENT
        val window =
            PopupWindow(toastLayout, widthSpecToast, heightSpecToast, false)
        window.isOutsideTouchable = true
        val btn =
            toastLayout.findViewById<View>(R.id.view_cart_toast) as TextView?
        btn?.visibility = if (sharedOrder == null) View.VISIBLE else View.GONE
        btn?.setOnClickListener { navigateToLists(this@ProductItemDetailsActivity) }
        // Handler() binds to the calling thread's looper; the only caller is a MAIN-mode
        // subscriber, so the dismiss runs on the UI thread.
        Handler().postDelayed({ window.dismiss() }, 4000)
        window.showAtLocation(localViewGroup, Gravity.BOTTOM, 0, 0)
        // Returning true consumes the touch, so the touch only dismisses the popup.
        toastLayout.setOnTouchListener { _: View?, _: MotionEvent? ->
            window.dismiss()
            true
        }
    }

    /**
     * Finishing the activity means Back from the lists screen does not return to this details
     * screen.
     */
    private fun navigateToLists(activity: ProductItemDetailsActivity) {
        val intent = Intent(activity, AllUserListsActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Builds a minimal Store from the shared order's fields. Missing coordinates default to 0.0
     * and the replacement-in-shopping flag defaults to 0.
     */
    private fun buildStoreFromOrder() = Store().apply {
        this.storeId = sharedOrder?.storeId
        this.longitude = sharedOrder?.longitude ?: 0.0
        this.latitude = sharedOrder?.latitude ?: 0.0
        this.mixpanel_store_name = sharedOrder?.mixpanelStoreName
        this.currency = sharedOrder?.currency
        setActivate_replacement_in_shopping(sharedOrder?.activateReplacementInShopping ?: 0)
    }


    /**
     * Picks one of three notification sounds at random: nextInt(3) returns 0, 1 or 2, each equally
     * likely.
     */
    private fun playRandomSound() {
        val mediaList: ArrayList<Int> = arrayListOf(
            R.raw.zapsplat_multimedia_notification_mallet_synth_dreamy_017_26426,
            R.raw.zapsplat_multimedia_notification_mallet_synth_dreamy_018_26427,
            R.raw.zapsplat_multimedia_notification_mallet_synth_dreamy_019_26428
        )

        val index = Random().nextInt(mediaList.size) // Get a random index
        val mediaFile = mediaList[index] // Get the random media file
        val mp: MediaPlayer = MediaPlayer.create(this, mediaFile)
        // Releasing in the completion listener frees the player once the sound ends, because no
        // reference to it is kept.
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }

    /**
     * Sends the product-viewed analytics events; it is called only when sharedOrder is null. The
     * logged price is offer_price for offers and price otherwise, but a promotion switches it back
     * to price and records the promotion type. Example: a product that is both an offer and a
     * promotion logs price, not offer_price.
     */
    private fun trackProductView() {
        var addedFrom = statistic?.getAddedFrom() ?: ""
        // The prefix match ignores case, so an addedFrom value of "RelatedItems" or "SIZETAG_2"
        // counts as a suggestion flow; a null statistic gives "" and so false.
        isSuggestionFlow = addedFrom.startsWith("related", ignoreCase = true) ||
                addedFrom.startsWith("sizeTag", ignoreCase = true) ||
                addedFrom.startsWith("cartoonSize", ignoreCase = true)

        val storeName = currentStore.mixpanel_store_name ?: ""
        val category = currentProduct.mixpanel_product_category ?: ""
        val productName = currentProduct.mixpanel_product_name ?: ""
        var productPrice: Double
        var promotionType = ""

        if (currentProductModel.isOffer()) {
            productPrice = currentProductModel.product.offer_price.toDouble()
        } else {
            productPrice = currentProductModel.product.price
        }
        if (currentProductModel.hasPromotion()) {
            promotionType = currentProductModel.product.promotion?.type.orEmpty()
            productPrice = currentProductModel.product.price
        }

        // The cart quantity is looked up for the store's active list id, not for the order group.
        val quantityInCart = currentProductModel.product
            .getProductQuantityInCart(currentStore.active_list_id)
        ProductAnalytics.getInstance().logProductViewed(
            currentStore.storeId, storeName, productName, category, productPrice,
            currentProduct.pro_id, currentProductModel.isOffer(),
            quantityInCart, isSuggestionFlow, addedFrom
        )
        AddressAnalytics.getInstance().logProductDetailsViewed(
            currentProductModel.product, productPrice,
            currentProductModel.isOffer(), addedFrom, promotionType, statistic, currentStore.storeId, deepLink
        )
    }

    /**
     * Runs on create and again after each product change. It builds a new image adapter each time,
     * and any exception there is caught so the scroll listener and the scroll-to-top button still
     * get wired.
     */
    private fun setupImages() {
        try {
            productImagesAdapter = ProductImagesAdapter(supportFragmentManager)
            productImagesAdapter.setImages(
                currentProductModel.images,
                currentProductModel.mainImage
            )
            binding.productImagesPager.adapter = productImagesAdapter
            binding.imagesIndicator.setViewPager(binding.productImagesPager)
        } catch (e: Exception) {
        }

        if (binding.scrollView != null) {
            val scrollBounds = Rect()
            binding.scrollView.getHitRect(scrollBounds)
            var tv = TypedValue()
            var scroll_y_limit = 0
            // The threshold is the action bar height in pixels. If the theme lacks that attribute
            // it stays 0, so scroll_y >= 0 always holds and the toolbar stays white.
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                scroll_y_limit =
                    TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

            binding.scrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { view, i, scroll_y, i2, oldScrollY ->
                    if (scroll_y >= scroll_y_limit) {
                        binding.toolbarLayout.toolbarContainer.setBackgroundColor(Color.WHITE)
                        binding.toolbarLayout.toolbarTitle.visibility = View.VISIBLE
                    } else {
                        binding.toolbarLayout.toolbarContainer.setBackgroundColor(Color.TRANSPARENT)
                        binding.toolbarLayout.toolbarTitle.visibility = View.GONE
                    }
                    val mQuantitySection = findViewById<LinearLayout>(R.id.quantity_section)
                    // getLocalVisibleRect is true while any part of the quantity section is on
                    // screen. This second block runs after the threshold block, so it has the last
                    // word on the title: the title stays hidden while the quantity section is
                    // visible, whatever the scroll position.
                    if (mQuantitySection.getLocalVisibleRect(scrollBounds)) {
                        binding.toolbarLayout.expandedStartView.visibility = View.VISIBLE
                        binding.toolbarLayout.expandedEndView.visibility = View.VISIBLE
                        binding.toolbarLayout.collapsedActionView.visibility = View.GONE
                        binding.toolbarLayout.scrollTopButton.visibility = View.GONE
                        binding.toolbarLayout.toolbarTitle.visibility = View.GONE
                    } else {
                        binding.toolbarLayout.expandedStartView.visibility = View.GONE
                        binding.toolbarLayout.expandedEndView.visibility = View.GONE
                        binding.toolbarLayout.collapsedActionView.visibility = View.VISIBLE
                        binding.toolbarLayout.scrollTopButton.visibility = View.VISIBLE
                        binding.toolbarLayout.toolbarTitle.visibility = View.VISIBLE
                    }
                })
        }

        binding.toolbarLayout.scrollTopButton.setOnClickListener { v: View? -> binding.scrollView.smoothScrollTo(0, 0) }
    }

    /**
     * Bursts 300 particles from a point on the konfetti view: its horizontal centre and 40% down
     * (height / 2.5). The direction range 0–359 degrees spreads them all around, and each particle
     * fades within 2000 ms.
     */
    fun showConfetti() {
        val konfettiView = binding.konfettiView
        val party = konfettiView.build().addColors(
            Color.RED,
            Color.BLUE,
            Color.YELLOW,
            Color.GREEN,
            Color.MAGENTA
        ).setDirection(0.0, 359.0).setSpeed(1f, 30f).setFadeOutEnabled(true).setTimeToLive(2000)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(6), Size(6, 6f))
        val mConfetti = findViewById<KonfettiView>(R.id.konfetti)
        party.setPosition(
            mConfetti.x + (mConfetti.width / 2),
            (mConfetti.y + (mConfetti.height / 2.5)).toFloat()
        ).burst(300)
    }

    /**
     * Called through ProductActionCallbacks when the cart limit is hit. It inserts maxItems into
     * the string and shows only a positive button, which leads to the main screen.
     */
    override fun showMaxItemsDialog(maxItems: Int) {
        val msg = String.format(getString(R.string.max_number_items), maxItems)
        val self = this
        val dialogBuilder = DialogBuilder(self)
        dialogBuilder.setLayout(R.layout.dialog_main_ui)
            .setMessage(msg)
            .setNegativeButtonVisibility(View.GONE)
            .setPositiveText(getString(R.string.review_the_cart))
            .setOnPositiveClick {
                onCartDialogClicked(
                    dialogBuilder,
                    this@ProductItemDetailsActivity
                )
            }
            .build().show()

    }

    /**
     * Dismisses the dialog before navigating, so it does not stay attached to this activity.
     */
    private fun onCartDialogClicked(
        dialogBuilder: DialogBuilder,
        activity: ProductItemDetailsActivity
    ) {
        dialogBuilder.dialog.dismiss()
        IntentHelper.openMainScreen(activity)
    }

    /**
     * NEW_TASK together with CLEAR_TASK makes the home screen the root of a fresh task; the given
     * activity is then finished as well.
     */
    fun redirectToHome(act: Activity) {
        navigateHome(
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            startedFromShare = true
        )
        act.finish()
    }

    /**
     * Decides whether to offer replacements; nothing happens unless store.allow_replacements is 1.
     * With the PAS flag on, the sheet opens only when the remaining quantity is between 0 and
     * replacementThreshold. Example: threshold 3 shows the sheet for remaining 2, but not for 4 or
     * -1. Without PAS, the store flag, the product flag and the config activation must all equal
     * 1.
     */
    override fun onReplacementOption(
        item: ReplacementListItem,
        store: Store
    ) {

        if (store.allow_replacements != 1) return

        // A missing cached config or snapshot compares as false, so the non-PAS path is taken.
        val isPasEnabled = AppController.cachedConfig?.getCurrentSnapshot()?.isPasEnabled() == true

        if (isPasEnabled) {
            val productId = item.product.pro_id
            val remaining = viewModel.getRemainingQuantity(productId)
            if (remaining <= store.replacementThreshold && remaining >= 0) {
                showReplacementsSheet(item, store, com.norlaria.nanamarket.lists.data.model.ReplacementSource.PAS_POP_UP, remaining)
            }
        } else {
            if (store.isActivate_replacement_in_shopping() == 1
                && item.product.has_replacement_option == 1
            ) {
                val hasReplacement = AppController.cachedConfig
                    ?.getCurrentSnapshot()
                    ?.getReplacementActivation() == 1
                if (hasReplacement) {
                    showReplacementsSheet(item, store, com.norlaria.nanamarket.lists.data.model.ReplacementSource.NORMAL_POPUP)
                }
            }
        }
    }

    /**
     * Opens the replacements bottom sheet for one item. The config comes from currentStore when
     * the passed store has a config, and from the shared order otherwise; it may be null.
     */
    private fun showReplacementsSheet(
        item: ReplacementListItem,
        store: Store,
        source: com.norlaria.nanamarket.lists.data.model.ReplacementSource,
        remaining: Int? = null
    ) {
        val replacementsOptionsConfig: ReplacementOptionConfig? =
            if (store.replacementsOptionsConfig != null) currentStore.replacementsOptionsConfig
            else sharedOrder?.replacementsOptionsConfig

        val addBuyBottomSheetFragment = ReplacementsBottomSheetFragment()
        // setData is called only when storeId is non-null, but the sheet is shown either way.
        storeId?.let {
            addBuyBottomSheetFragment.setData(
                it,
                item,
                item.replacements,
                false,
                sharedOrder,
                false,
                replacementsOptionsConfig,
                source,
                remaining)
        }
        // The tag includes the product id, so sheets for different products get distinct fragment
        // tags.
        addBuyBottomSheetFragment.show(
            supportFragmentManager,
            "ReplacementsBottomSheet" + item.product.pro_id)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Must run after super so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale is applied before super.onCreate so the resources inflated afterwards use it.
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        // Registering this early means events posted while the activity loads are delivered too;
        // the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_product_item_details
        )
        binding.lifecycleOwner = this

        sharedOrder = intent.getParcelableExtra("SHARED_ORDERS")
        val statisticJson = intent.getStringExtra("SHARED_STATISTIC")
        // Gson returns null for a null JSON string, so a missing extra leaves statistic null.
        statistic = Gson().fromJson(statisticJson, PromotionFilter::class.java)
        val isSharedString = intent.getStringExtra("IS_SHARED_SUGGESTION")
        // The suggestion extra is a JSON-encoded string and is decoded back into a plain String.
        sharedSuggestion = Gson().fromJson(isSharedString, String::class.java)
        currentProduct = Gson().fromJson(intent.getStringExtra("product"), Product::class.java)
        Logger.instance.log(
            "ShareConstant.TEMP_ITEM_ID_ORDER <" + ActivationKeys.TEMP_ITEM_ID_ORDER)
        val storeJson = intent.getStringExtra("SHARED_STORE")
        currentStore = when {
            !storeJson.isNullOrEmpty() -> {
                Gson().fromJson(
                    intent.getStringExtra("SHARED_STORE"),
                    Store::class.java
                )
            }
            sharedOrder != null -> buildStoreFromOrder()
            else -> AppController.currentStore!!
        }
        // In the shared-order flow the ids come from the order, and that order's cart items are
        // loaded and handed to the view model before the first load.
        if (sharedOrder == null) {
            storeId = currentStore.storeId
            orderGroupId = AppController.currentStoreId
        } else {
            storeId = sharedOrder!!.storeId
            orderGroupId = sharedOrder!!.orderGroupId
            // Sets a global temp item id for this product within the order group; other code reads
            // ActivationKeys, so this global changes with each shared-order screen opened.
            ActivationKeys.TEMP_ITEM_ID_ORDER = OrderUtils.getTempItemId(currentProduct.pro_id, orderGroupId)
            cartItems = OrderUtils.getCartItems(orderGroupId, storeId)
            viewModel.setCartItems(cartItems)
        }

        currentProductModel = ChatSupportBinding(
            product = currentProduct,
            order = sharedOrder,
            filter = statistic,
            isDetails = false,
            suggestion = sharedSuggestion,
            store = currentStore,
            isGallery = true,
            callbacks = viewModel,
            productActionCallbacks = this
        )

        binding.setViewModel(viewModel)
        binding.setProductModel(currentProductModel)

        // setProductMain runs in a coroutine tied to the lifecycle. Callers pass (true, false)
        // here, (false, false) on a size change and (false, true) on a replacement refresh.
        lifecycleScope.launch {
            viewModel.setProductMain(currentStore, currentProduct, sharedOrder, statistic, true, false)
        }

        viewModel.setActionCallbacks(this)

        productOffersAdapter = ProductListAdapter(this, orderGroupId, statistic, sharedOrder, "INVOLVED_OFFERS_SHARED", currentProduct, currentStore, this)
        productOffersAdapter.setItems(offers)
        binding.offersRecycler.adapter = productOffersAdapter

        productSizesAdapter = ProductSizesAdapter(currentStore)
        binding.sizesRecycler.adapter = productSizesAdapter

        bundlesAdapter = PromotionBundlesAdapter(currentStore, this).apply { setItems(promotionBundles) }
        binding.bundlesRecycler.adapter = bundlesAdapter

        // setupImages runs once with the product from the intent; onCurrentProductLoaded runs it
        // again when the view model delivers the product.
        setupImages()
        observeViewModel()

        // QuantityState updates go straight into the binding; error strings become short toasts,
        // and empty or null strings are ignored.
        viewModel.replacementMessage.observe(this, Observer { this.onProductDetailsStatus(this, it) })
        viewModel.errorMessage.observe(this, Observer { this.onErrorText(this, it) })
    }

    private fun onProductDetailsStatus(activity: ProductItemDetailsActivity, value: QuantityState?) {
        activity.binding.setQuantityState(value)
    }

    private fun onErrorText(activity: ProductItemDetailsActivity, error: String?) {
        if (!error.isNullOrEmpty()) Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Registers every LiveData observer. The close and back-arrow events are set back to false
     * after handling, so a re-delivered true value does not fire twice.
     */
    private fun observeViewModel() {
        viewModel.closeEvent.observe(this, Observer { close -> if (close == true) { viewModel.closeEvent.value = false; onBackPressed() } })

        viewModel.backArrowEvent.observe(this, Observer { backArrow ->
            if (backArrow == true) {
                // Guests are sent home; signed-in users get the report-product dialog for this
                // product and store.
                if (GuestUserChecker.isGuest(LocaleProvider.getUserModel()))
                    redirectToHome(this)
                else
                    ReportProductFragment(currentProduct.pro_id, currentStore.storeId).show(supportFragmentManager, "ReportProductFragment")
                viewModel.backArrowEvent.value = false
            }
        })

        viewModel.favoriteToggle.observe(this, Observer { toggle -> onFavouriteToggled(this, toggle) })

        viewModel.replacementProduct.observe(this, Observer { product ->
            if (product != null) {
                replacementProductModel = ChatSupportBinding(
                    product = product,
                    order = sharedOrder,
                    filter = statistic,
                    isDetails = false,
                    suggestion = sharedSuggestion,
                    store = currentStore,
                    isGallery = true,
                    callbacks = viewModel,
                    productActionCallbacks = this
                )
                binding.setReplacementModel(replacementProductModel)
            }
        })

        viewModel.currentProductLiveData.observe(this, Observer { product -> onCurrentProductLoaded(this, product) })

        viewModel.detailsText.observe(this, Observer { text -> if (!text.isNullOrEmpty()) binding.detailsView.setMarkdown(text) })

        // Each emission builds a new adapter and attaches it, replacing any previous one; the same
        // holds for related products and variations below.
        viewModel.alternativeProducts.observe(this, Observer { items ->
            if (items != null) {
                alternativesAdapter = ProductListAdapter(this, orderGroupId, statistic, sharedOrder, "alternatives", currentProduct, currentStore, this)
                alternativesAdapter!!.setItems(items)
                binding.alternativesRecycler.adapter = alternativesAdapter
                alternativesAdapter!!.notifyDataSetChanged()
            }
        })

        viewModel.relatedProducts.observe(this, Observer { items ->
            if (items != null) {
                relatedAdapter = ProductListAdapter(this, orderGroupId, statistic, sharedOrder, "related", currentProduct, currentStore, this)
                relatedAdapter!!.setItems(items)
                binding.relatedRecycler.adapter = relatedAdapter
                relatedAdapter!!.notifyDataSetChanged()
            }
        })

        viewModel.quantityMap.observe(this, Observer { items ->
            if (items != null) {
                Logger.instance.log("setProductVariations > " + items.size)
                variationsAdapter = ProductListAdapter(this, orderGroupId, statistic, sharedOrder, "variation", currentProduct, currentStore, this)
                variationsAdapter!!.setItems(items)
                binding.variationsRecycler.adapter = variationsAdapter
                variationsAdapter!!.notifyDataSetChanged()
            }
        })

        // Also stores the bundle list in promotionBundles, keeping the field in step with the
        // adapter.
        viewModel.bundles.observe(this, Observer { items -> if (items != null) { promotionBundles = items; bundlesAdapter?.setItems(items) } })
        viewModel.selectedBundle.observe(this, Observer { bundle -> if (bundle != null) currentProductModel.setSelectedBundle(bundle) })
        viewModel.promotionVisible.observe(this, Observer { items -> if (items != null) productOffersAdapter.setItems(items) })

        viewModel.allowedProducts.observe(this, Observer { items ->
            if (items!!.size > 0) {
                Logger.instance.log("setSizesProductAdapter > " + items.size)
                // Each emission replaces the contents of sizeProducts. Show-more is off
                // when the only size is the current product.
                sizeProducts.clear()
                sizeProducts.addAll(items)
                productSizesAdapter.setItems(sizeProducts)
                val updatedProducts = sizeProducts
                // Example: sizes [current product] turns show-more off; [current, another] turns
                // it on.
                if (updatedProducts.isEmpty() || (updatedProducts.size == 1 && updatedProducts[0].pro_id == currentProduct.pro_id)) {
                    viewModel.showMore.set(false)
                } else {
                    viewModel.showMore.set(true)
                }
            }
        })

        // A non-null emission of replacementPriceText is treated as a manual request to open the
        // replacements sheet.
        viewModel.replacementPriceText.observe(this, Observer { item -> onReplacementRequested(item) })
    }

    private fun onReplacementRequested(item: ReplacementListItem?) {
        if (item != null) showReplacementsSheet(item, currentStore, com.norlaria.nanamarket.lists.data.model.ReplacementSource.MANUALLY_PRODUCT_DETAILS)
    }

    /**
     * A null or false toggle maps to 0 and true maps to 1. Analytics log only additions. The local
     * model, view model and stored favourites are updated for everyone, but the remote add or
     * remove runs only for signed-in users.
     */
    private fun onFavouriteToggled(activity: ProductItemDetailsActivity, b: Boolean?) {
        val isFavourite = if (b == true) 1 else 0
        if (isFavourite == 1)
            ProductAnalytics.getInstance().logAddToFavourite(currentProduct)
        currentProductModel.setFavourite(isFavourite)
        viewModel.setFavouriteState(isFavourite)
        OrderUtils.updateFavourite(currentProduct, isFavourite == 1, currentStore)
        Logger.instance.log("addOrDeleteStoreFavouriteProduct > $b > $isFavourite")
        if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel()))
            favouriteViewModel.addOrRemoveFavourite(currentStore, currentProduct, isFavourite)
    }

    /**
     * A null product keeps the previous model. The view is still tracked in the store flow, using
     * whatever currentProduct already holds.
     */
    private fun onCurrentProductLoaded(activity: ProductItemDetailsActivity, product: Product?) {
        if (product != null) {
            Logger.instance.log("setCurrentModelProducts > true")
            currentProduct = product
            currentProductModel = ChatSupportBinding(
                product = product,
                order = sharedOrder,
                filter = statistic,
                isDetails = false,
                suggestion = sharedSuggestion,
                store = currentStore,
                isGallery = true,
                callbacks = viewModel,
                productActionCallbacks = this
            )
            binding.setProductModel(currentProductModel)
            setupImages()
        }
        if (sharedOrder == null) trackProductView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Dismisses the dialog only if it is still showing, so destroying the activity does not
        // leave a window attached to it.
        dialog?.takeIf { it.isShowing }?.dismiss()
        super.onDestroy()
    }

    /**
     * Switches the screen to another size of the product. An event for the product already shown
     * is ignored, so tapping the current size does not reload it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadProductSize(loadProductSize: ProductLoadEvent) {
        val value = loadProductSize.product
        if (value != null && currentProduct.pro_id != value.pro_id) {
            currentProduct = value
            currentProductModel = ChatSupportBinding(
                product = currentProduct,
                order = sharedOrder,
                filter = statistic,
                isDetails = false,
                suggestion = sharedSuggestion,
                store = currentStore,
                isGallery = true,
                callbacks = viewModel,
                productActionCallbacks = this
            )
            binding.setProductModel(currentProductModel)
            lifecycleScope.launch {
                viewModel.setProductMain(currentStore, currentProduct, sharedOrder, statistic, false, false)
            }
            setupImages()
        }
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
    }


    /**
     * Rebuilds the model around the same product, so every binding expression is evaluated again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshDeleteSection(updateQuantity: ProductRefreshEvent) {
        currentProductModel = ChatSupportBinding(
            product = currentProduct,
            order = sharedOrder,
            filter = statistic,
            isDetails = false,
            suggestion = sharedSuggestion,
            store = currentStore,
            isGallery = true,
            callbacks = viewModel,
            productActionCallbacks = this
        )
        binding.setProductModel(currentProductModel)
    }

    override fun onResume() {
        super.onResume()
        isActivityResumed = true
        // All list adapters are refreshed on resume, so cart quantities changed on other screens
        // appear here.
        if (bundlesAdapter != null) bundlesAdapter?.notifyDataSetChanged()
        if (productOffersAdapter != null) productOffersAdapter?.notifyDataSetChanged()
        if (variationsAdapter != null) variationsAdapter!!.notifyDataSetChanged()
        if (relatedAdapter != null) relatedAdapter!!.notifyDataSetChanged()
        if (alternativesAdapter != null) alternativesAdapter!!.notifyDataSetChanged()
    }

    /**
     * Reacts only to events for the product shown; it plays confetti, then the cart toast, then a
     * sound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowCongratsAlert(productIdEvent: ProductIdEvent) {
        if (productIdEvent.productId == currentProduct.pro_id) {
            showConfetti()
            showCartToast(binding.rootLayout)
            playRandomSound()
        }
    }

    /**
     * Applies only in the shared-order flow, and only when the event's order id and product id
     * both match; fresh cart items are read from OrderUtils before the update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateOrderProductsReplacementOptionEventt(event: ReplacementOptionEvent) {
        val sharedOrderTemp = sharedOrder ?: return
        if (event.orderId != sharedOrderTemp.orderId) return
        if (event.productId != currentProduct.pro_id) return
        storeId?.let { viewModel.updateOrderProducts(sharedOrder, orderGroupId, it, OrderUtils.getCartItems(orderGroupId, it)) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateQuantitySection(updateQuantity: QuantityChangedEvent) {
        // Notifies only the quantity property on the model, then refreshes every list adapter that
        // exists.
        currentProductModel.notifyPropertyChanged(BR.quantityListener)
        if (bundlesAdapter != null) bundlesAdapter?.notifyDataSetChanged()
        if (productOffersAdapter != null) productOffersAdapter?.notifyDataSetChanged()
        if (variationsAdapter != null) variationsAdapter!!.notifyDataSetChanged()
        if (relatedAdapter != null) relatedAdapter!!.notifyDataSetChanged()
        if (alternativesAdapter != null) alternativesAdapter!!.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateView(updateView: AddItemEvent) {
        // invalidateAll rebinds the whole layout; the changed item is then pushed to each list
        // adapter, but not to the bundles adapter.
        binding.invalidateAll()
        if (alternativesAdapter != null) alternativesAdapter!!.updateItem(updateView.item)
        if (productOffersAdapter != null) productOffersAdapter.updateItem(updateView.item)
        if (relatedAdapter != null) relatedAdapter!!.updateItem(updateView.item)
        if (variationsAdapter != null) variationsAdapter!!.updateItem(updateView.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getProductByIdEvent(productLoadRequest: ProductLoadRequest) {
        // Forwards the request to the view model; the loaded product comes back through
        // currentProductLiveData.
        viewModel.getProductById(productLoadRequest.productId, productLoadRequest.storeId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishEditOrderProduct(updateOrderItem: OrderRefreshEvent) {
        viewModel.refreshOrder()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshProductReplacements(updateOrderItem: ReplacementRefreshEvent) {
        lifecycleScope.launch {
            viewModel.setProductMain(currentStore, currentProduct, sharedOrder, statistic, false, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkippedUserEventLogout(logoutEvent: LogoutEvent) {
        redirectToHome(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdatePromotionSection(updateQuantity: OrderChangedEvent) {
        val activityRef = this
        // The 10 ms post on the main looper lets the current event dispatch finish before the
        // promotion refresh runs.
        Handler(Looper.getMainLooper()).postDelayed({ activityRef.onPromotionRefresh() }, 10)
    }

    /**
     * Asks the view model to refresh promotions, then rebuilds the product model so the binding
     * reflects the changed order.
     */
    private fun onPromotionRefresh() {
        viewModel.refreshPromotion()
        currentProductModel = ChatSupportBinding(
            product = currentProduct,
            order = sharedOrder,
            filter = statistic,
            isDetails = false,
            suggestion = sharedSuggestion,
            store = currentStore,
            isGallery = true,
            callbacks = viewModel,
            productActionCallbacks = this
        )
        binding.setProductModel(currentProductModel)
    }

}

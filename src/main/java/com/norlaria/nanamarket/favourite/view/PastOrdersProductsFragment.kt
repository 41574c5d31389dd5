/*
 * Shows the products the user bought before from the current store and lets them open product
 * details, change cart quantities and choose replacements. onCreate registers the fragment on the
 * default EventBus. onViewCreated binds FavouriteMainViewModel, attaches the LiveData observers
 * and builds the list adapter only when a current store is set. Each onResume asks the view model
 * to reload the past products and the cart count, and those results reach onProductsLoaded, the
 * cart bar refresh and error toasts. A product tap is posted as an EventBus event tagged buyAgain
 * and handled by this fragment's own subscriber, which starts the details activity.
 */
package com.norlaria.nanamarket.favourite.view

import events.AddItemEvent
import events.ContainsCartEvent
import events.OpenProductDetailsEvent
import events.ProductSource
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.favourite.viewmodel.FavouriteMainViewModel
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.replacements.view.ReplacementsBottomSheetFragment
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import productlist.ProductListAdapter
import errors.ErrorBodyException
import errors.NetworkErrorException
import errors.ServerErrorException
import errors.RequestTimeoutException
import logging.Logger
import callbacks.ProductActionCallbacks
import cart.updateCartBar
import replacement.ReplacementListItem
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.ThreadMode
import models.PromotionFilter
import r8.PreviousOrderProductLayoutActivityBinding
import helpers.IntentHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.AppStateUtils
import com.norlaria.nanamarket.DialogBuilder

@Instrumented
@AndroidEntryPoint(BaseFavouriteFragment::class)
class PastOrdersProductsFragment : Hilt_PastOrdersProductsFragment() , ProductActionCallbacks {

    /**
     * Set in onCreateView, so it exists before onViewCreated binds the view model and click
     * listeners.
     */
    lateinit var binding: PreviousOrderProductLayoutActivityBinding
    /**
     * Created only in setupProductList, which runs only when a current store exists, so code that
     * reads it must check isInitialized first.
     */
    private lateinit var mProductAdapter: ProductListAdapter
    val viewModel: FavouriteMainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets the @Subscribe methods below receive events, including the details
        // event this fragment posts itself.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppController.applyLocale(activity)
        binding = DataBindingUtil.inflate(inflater, R.layout.previous_order_product_layout_activity, container, false)
        return binding.root
    }

    /**
     * The screen is not opened here. The event is tagged buyAgain so that onOpenProductDetails
     * accepts it.
     */
    override fun onProductClicked(product: Product) = EventBus.getDefault().post(OpenProductDetailsEvent(product, ProductSource.buyAgain))

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenProductDetails(event: OpenProductDetailsEvent) {
        Logger.log("OpenProductDetails: Enter");
        // Events from other sources, or with no product, are ignored, so taps on other screens do
        // not open details from here.
        if (event.product != null && event.source == ProductSource.buyAgain) {
            val intent = Intent(requireContext(), ProductItemDetailsActivity::class.java);
            // Product and statistic travel as JSON strings under these keys, so the receiving
            // activity has to parse them back with the same types.
            intent.putExtra("product", Gson().toJson(event.product, Product::class.java));
            intent.putExtra("SHARED_STATISTIC", Gson().toJson(event.statistic, PromotionFilter::class.java));
            startActivity(intent);
        }
    }

    override fun onResume() {
        super.onResume()

        // Both run on every resume, so the list and the cart count are fresh after returning from
        // details or the cart.
        viewModel.getAllStorePastProducts()
        viewModel.updateCount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
       binding.viewModel = viewModel
       observeViewModel(viewModel)
        binding.backButton.setOnClickListener(::onBackClicked)
        binding.backArrow.setOnClickListener(::onBackArrowClicked)

        // With no current store the adapter is never created, and any later product results are
        // then dropped by onProductsLoaded.
        if (AppController.currentStore != null) {
            setupProductList()
        }
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onBackArrowClicked(view: View) {
        requireActivity().onBackPressed()
    }

    /* ----------------------------------------------------------------------------------------
     * RECYCLER VIEW
     * -------------------------------------------------------------------------------------- */
    private fun setupProductList() {

        // This fragment is passed as the ProductActionCallbacks, the interface that
        // onProductClicked, onReplacementOption and showMaxItemsDialog implement here.
        mProductAdapter =
            ProductListAdapter(requireActivity(), AppStateUtils.getScreenNameType(7, "", null, null,null), null, false, AppController.currentStore!!, this)

        binding.productsRecyclerView.adapter = mProductAdapter;
    }


    /* ----------------------------------------------------------------------------------------
     * OBSERVERS
     * -------------------------------------------------------------------------------------- */
    private fun observeViewModel(viewModel: FavouriteMainViewModel) {

        // These observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are attached again for a new view.
        viewModel.pastProducts .observe(viewLifecycleOwner, productsObserver());
        viewModel.count.observe(viewLifecycleOwner, cartCountObserver());
        viewModel.errorEvents.observe(viewLifecycleOwner, errorObserver());
    }
    private fun productsObserver() = Observer<List<Product>?>(this::onProductsLoaded)

    private fun cartCountObserver() = Observer<Int?>(this::showStoreDialog)

    fun errorObserver() = Observer<Throwable?>(this::showError)

    /* ----------------------------------------------------------------------------------------
     * EVENT BUS
     * -------------------------------------------------------------------------------------- */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllAdaptersEvent(addItemEvent: AddItemEvent) {
        // Any cart change refreshes the count, and the count observer then redraws the cart bar.
        viewModel.updateCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllScreenontainsCartEvent(addItemEvent: ContainsCartEvent) {
        viewModel.updateCount()
    }
private fun onProductsLoaded(products: List<Product>?) {
    // The loader is hidden for every result. A null or empty list leaves the adapter's previous
    // rows as they were.
    viewModel.showLoadingLayout.set(false)
    if (!products.isNullOrEmpty() && ::mProductAdapter.isInitialized) {
        mProductAdapter.submitList(products as ArrayList<Product>)
        mProductAdapter.notifyDataSetChanged()
    }
}
private fun showError(throwable: Throwable?) {
    viewModel.showLoadingLayout.set(false);
    var errorDescription: String? = null

    // Each error type maps to a message: ErrorBodyException supplies errorMessage, network,
    // timeout and server errors use their message, and anything else gets the generic error
    // string.
    when (throwable) {
        is NetworkErrorException -> {errorDescription = throwable.message}
        is RequestTimeoutException, is ServerErrorException -> { errorDescription = throwable.message }
        is ErrorBodyException -> { errorDescription = throwable.errorMessage }
        else -> { errorDescription = getString(R.string.error_happen) }
    }

    val activity = requireActivity()
    // A null or blank message, such as a network error without text, falls back to the generic
    // error string.
    val toastMessage = if (errorDescription.isNullOrBlank()) {getString(R.string.error_happen)} else errorDescription
    Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show()
}
private fun showStoreDialog(count: Int?) {
    // The count value is not read. The cart bar is redrawn only while the fragment is added and
    // visible, its activity is alive, and a store is selected.
    if (isAdded && isVisible && requireActivity() != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && AppController.currentStore != null) {
        requireActivity().updateCartBar(false, AppController.currentStore!!)
    }
}
override fun onReplacementOption(mainProductObject: ReplacementListItem, store: Store) {
    // Replacements require allow_replacements to be 1. If PAS is not enabled (a missing config
    // counts as not enabled), the store flag, the product option and the config activation must
    // all be 1 for a NORMAL_POPUP without a quantity. Otherwise the PAS path applies.
    if (store.allow_replacements == 1) {
        if (AppController.cachedConfig?.getCurrentSnapshot()?.isPasEnabled() != true) {
            if (store.isActivate_replacement_in_shopping() == 1 && mainProductObject.product.has_replacement_option == 1 && AppController.cachedConfig?.getCurrentSnapshot()?.getReplacementActivation() == 1) {
                showReplacementsSheet(mainProductObject, store, ReplacementSource.NORMAL_POPUP, null);
            }
        } else {
            val quantity: Int = viewModel.getProductQuantity(mainProductObject.product.pro_id);
            // Example: with replacementThreshold 2, a quantity of 1 opens a PAS_POP_UP sheet
            // carrying 1, while a quantity of 3 or a negative quantity opens nothing.
            if (quantity <= store.replacementThreshold && quantity >= 0) {
                showReplacementsSheet(mainProductObject, store, ReplacementSource.PAS_POP_UP, quantity);
            }
        }

    }
}

    private fun showReplacementsSheet(
        product: ReplacementListItem,
        store: Store,
        source: ReplacementSource,
        quantity: Int?
    ) {
        val replacementsBottomSheetFragment = ReplacementsBottomSheetFragment()
        replacementsBottomSheetFragment.setData(
            store.storeId,
            product,
            product.replacements,
            false,
            null,
            false,
            store.replacementsOptionsConfig,
            source,
            quantity
        )
        // The sheet is shown only while the fragment has an activity. The tag includes pro_id, so
        // sheets for different products get different tags.
        activity?.supportFragmentManager?.let { fragmentManager ->
            replacementsBottomSheetFragment.show(
                fragmentManager,
                "ReplacementsBottomSheet" + product.product.pro_id
            )
        }
    }

    override fun showMaxItemsDialog(maxItems: Int) {
        // The max_number_items string is filled with maxItems, for example 10, to state the limit.
        val message: String = String.format(getString(R.string.max_number_items), maxItems)
        val dialogBuilder = DialogBuilder(requireActivity())
        dialogBuilder
            .setLayout(R.layout.dialog_main_ui)
            .setMessage(message)
            .setNegativeButtonVisibility(View.GONE)
            .setPositiveText(getString(R.string.review_the_cart))
            .setOnPositiveClick { view ->
                onReviewCartClicked(
                    dialogBuilder,
                    view
                )
            }
            .build()
            .show()
    }
    /**
     * The dialog is dismissed before the cart opens, so it is not left showing behind the cart.
     */
    private fun onReviewCartClicked(dialogBuilder: DialogBuilder, view: View) {
        dialogBuilder.dialog.dismiss()
        IntentHelper.openCart(requireActivity())
    }

}

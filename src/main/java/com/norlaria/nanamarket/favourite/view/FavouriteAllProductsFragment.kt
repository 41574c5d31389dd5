/*
 * Shows the current store's favourite products in a list and handles product taps, cart-count
 * updates and replacement choices. Each time the fragment resumes, it asks the view model to
 * reload favourites and the cart count. Observers tied to the view lifecycle then push the results
 * into the adapter, the cart bar or an error toast. The fragment registers on the default EventBus
 * in onCreate, so cart events and product-detail requests arrive on the main thread; it also posts
 * its own tap events there and acts only on those marked with the favourite source. The product
 * adapter is built only if a current store is set when the view is created.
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
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import productlist.ProductListAdapter
import errors.ErrorBodyException
import errors.ServerErrorException
import errors.NetworkErrorException
import errors.RequestTimeoutException
import callbacks.ProductActionCallbacks
import replacement.ReplacementListItem
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import r8.ActivityFavouriteProductsBinding as FavouriteProductsBinding
import utils.AppStateUtils
import com.norlaria.nanamarket.DialogBuilder
import logging.Logger
import helpers.IntentHelper
import models.PromotionFilter
import cart.updateCartBar
import java.util.ArrayList

@Instrumented
@AndroidEntryPoint(BaseFavouriteFragment::class)
class FavouriteAllProductsFragment : Hilt_FavouriteAllProductsFragment(), ProductActionCallbacks {
    val viewModel: FavouriteMainViewModel by viewModels()
    lateinit var binding: FavouriteProductsBinding
    /**
     * Created only by setupProductAdapter; populateProducts checks isInitialized before using it,
     * because no adapter exists when there is no current store.
     */
    private lateinit var productAdapter: ProductListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        AppController.applyLocale(activity)
        binding = DataBindingUtil.inflate(inflater,
            R.layout.activity_favourite_products, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before the view exists, so subscriber methods can run before
        // onViewCreated has bound the view model.
        EventBus.getDefault().register(this)
    }

    /**
     * A tap is not handled here directly: it posts an event tagged with the favourite source,
     * which onOpenProductDetails below receives along with any other subscriber to that event
     * type.
     */
    override fun onProductClicked(product: Product) = EventBus.getDefault().post(OpenProductDetailsEvent(product, ProductSource.favourite))

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenProductDetails(event: OpenProductDetailsEvent) {

        Logger.instance.debug("OpenProductDetails: Enter")
        val product=event.product
        // Events from other sources, and events without a product, are ignored, so only taps from
        // this screen open the details page.
        if(product!=null && event.source==ProductSource.favourite){
            val productDetailsIntent =  Intent(requireContext(), ProductItemDetailsActivity::class.java)
            val gson = Gson()
            // Product and statistic travel as JSON strings under the keys "product" and
            // "SHARED_STATISTIC", so the details activity must read the same keys and types.
            productDetailsIntent.putExtra("product",
                GsonInstrumentation.toJson(gson, product, Product::class.java))
            productDetailsIntent.putExtra("SHARED_STATISTIC", GsonInstrumentation.toJson(gson,event.statistic, PromotionFilter::class.java))

            startActivity(productDetailsIntent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading in onResume refreshes favourites and the count every time the screen comes
        // back, for example after returning from product details.
        viewModel.getAllStoreFavouriteProducts()
        viewModel.updateCount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.setViewModel(viewModel)
        observeViewModel(viewModel)

        binding.backButton.setOnClickListener { view -> onBackClicked(view) }
        binding.closeButton.setOnClickListener { view -> onCloseClicked(view) }

        // Without a current store no adapter is created, so product lists delivered later are
        // dropped by populateProducts.
        AppController.currentStore?.let {
            setupProductAdapter()
        }
    }

    /**
     * Using viewLifecycleOwner stops delivery when the view is destroyed; the observers are added
     * again on the next onViewCreated.
     */
    private fun observeViewModel(viewModel: FavouriteMainViewModel) = with(viewModel) {
        favouriteProducts.observe(viewLifecycleOwner,productsObserver())
        favouriteUpdated.observe(viewLifecycleOwner,refreshObserver())
        count.observe(viewLifecycleOwner,cartCountObserver())
        errorEvents.observe(viewLifecycleOwner,errorObserver())

    }

    /**
     * The emitted count is not used for anything else; any change simply triggers a cart bar
     * refresh for the current store.
     */
    private fun cartCountObserver() = Observer<Int> { count ->
        openStoreCart(count)
    }

    private fun refreshObserver() = Observer<Boolean> { result ->
        onRefreshResult(result)
    }

    private fun onBackClicked(view: View?) {
        requireActivity().onBackPressed()
    }

    private fun onCloseClicked(view: View?) {
        requireActivity().onBackPressed()
    }

    /**
     * True from favouriteUpdated triggers another full reload of favourites; false does nothing.
     */
    private fun onRefreshResult(favouriteUpdated: Boolean) {
        if (favouriteUpdated) {
            viewModel.getAllStoreFavouriteProducts()
        }
    }

    private fun productsObserver() = Observer<List<Product>> { products ->
        populateProducts(products)
    }

    fun errorObserver() = Observer<Throwable> {
        showErrorMessage(it)
    }

    private fun openStoreCart(count: Int?) {
        // requireActivity is reached only after isAdded is true, and the cart bar is left
        // untouched while the fragment is hidden or its activity is finishing or destroyed.
        if (isAdded && isVisible && !requireActivity().isDestroyed && !requireActivity().isFinishing)
            AppController.currentStore?.let {
                requireActivity().updateCartBar(false, it)
            }
    }

    private fun showErrorMessage(e: Throwable) {
        // The loading layout is hidden on every error so it does not stay on screen after a failed
        // request.
        viewModel.showLoadingLayout.set(false)
        // The three network-style exceptions supply their own message, ErrorBodyException supplies
        // errorMessage, and any other throwable gets the generic error string.
        val errorMsg = when (e) {
            is NetworkErrorException -> e.message
            is RequestTimeoutException -> e.message
            is ServerErrorException -> e.message
            is ErrorBodyException -> e.errorMessage
            else -> getString(R.string.error_happen)
        }

        // A null or blank message from the exception falls back to the generic error string.
        Toast.makeText(requireActivity(), if (errorMsg.isNullOrBlank()) getString(
                R.string.error_happen)else errorMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * For a count of 10, the max_number_items format string receives 10; the dialog shows only the
     * positive button, which leads to the cart.
     */
    override fun showMaxItemsDialog(count: Int) {
        val errorMsg = String.format(getString(R.string.max_number_items), count)

        val dialogBuilder = DialogBuilder(requireActivity())
        dialogBuilder
            .setLayout(R.layout.dialog_main_ui)
            .setMessage(errorMsg)
            .setNegativeButtonVisibility(View.GONE)
            .setPositiveText(getString(R.string.review_the_cart))
            .setOnPositiveClick{ view: View -> onReviewCartClicked(dialogBuilder,
                view) }
            .build().show()

    }

    private fun onReviewCartClicked(dialogBuilder: DialogBuilder, view: View?) {
        dialogBuilder.dialog.dismiss()
        IntentHelper.openCart(requireActivity())
    }

    private fun setupProductAdapter() {
        val statics = AppStateUtils.getScreenNameType(8, "", null, null, null)
        // The !! below relies on currentStore still being non-null, as checked by the caller in
        // onViewCreated.
        var store=AppController.currentStore
        productAdapter = ProductListAdapter(
            requireActivity(),
            statics,
            null,
            false,
            store!!,
            this
        )
        binding.productsRecyclerView.adapter = productAdapter
    }
    private fun populateProducts(products: List<Product>?) {
        viewModel.showLoadingLayout.set(false)
        // A null or empty list leaves the previous items on screen, but the loading layout is
        // still hidden.
        if (!products.isNullOrEmpty() && ::productAdapter.isInitialized) {
            // The cast requires the view model to emit an ArrayList; any other List implementation
            // would throw ClassCastException here.
            productAdapter.submitList(products as ArrayList<Product>)
            productAdapter.notifyDataSetChanged()
        }
    }

   /**
    * Nothing happens unless the store has allow_replacements == 1. If the PAS flag in the cached
    * config is on, the sheet opens with PAS_POP_UP and the product's quantity, but only when that
    * quantity is between 0 and replacementThreshold: with a threshold of 3, quantity 2 opens it,
    * while 4 or -1 do not. Otherwise the store flag, the product flag and the config activation
    * must all equal 1, and the sheet opens with NORMAL_POPUP and no count.
    */
   override fun onReplacementOption(mainProductObject: ReplacementListItem, store: Store) {
        val replaceMentEnable = store.allow_replacements == 1
        if (replaceMentEnable) {
            // A missing config or snapshot counts as disabled, because null == true is false.
            val canUseOapIfPromo = AppController.cachedConfig?.getCurrentSnapshot()?.isPasEnabled() == true

            if (canUseOapIfPromo) {

                val count = viewModel.getProductQuantity(mainProductObject.product.pro_id)
                if (count<=store.replacementThreshold) {
                    if(count>=0) {
                        showReplacementsSheet(mainProductObject, store, ReplacementSource.PAS_POP_UP,count)
                    }
                }

            }else{
                if (store.isActivate_replacement_in_shopping()==1
                    && mainProductObject.product.has_replacement_option==1) {

                    if(AppController.cachedConfig?.getCurrentSnapshot()?.getReplacementActivation() == 1)
                        showReplacementsSheet(mainProductObject, store, ReplacementSource.NORMAL_POPUP,null)

                }
            }

        }
    }

    private fun showReplacementsSheet(mainProductObject: ReplacementListItem, store: Store, normalPopup: ReplacementSource, count: Int?) {
        val bottomSheetFragment = ReplacementsBottomSheetFragment().apply {

            val isProductSpecial = false

            setData(
                store.storeId,
                mainProductObject,
                mainProductObject.replacements,
                false,
                null,
                isProductSpecial,
                store.replacementsOptionsConfig,normalPopup,count
            )
        }

        // If the fragment is no longer attached to an activity, the sheet is silently not shown;
        // the tag includes the product id, giving each product's sheet its own tag.
        activity?.supportFragmentManager?.let {
            bottomSheetFragment.show(
                it,
                "ReplacementsBottomSheet${mainProductObject.product.pro_id}"
            )
        }
    }

    /**
     * Any item added anywhere refreshes the count, which reaches the cart bar through
     * cartCountObserver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllAdaptersEvent(addItemEvent: AddItemEvent) {
        viewModel.updateCount()
    }
    /**
     * A ContainsCartEvent is handled the same way as AddItemEvent: it triggers a count refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllScreenontainsCartEvent(addItemEvent: ContainsCartEvent) {
        viewModel.updateCount()
    }
}

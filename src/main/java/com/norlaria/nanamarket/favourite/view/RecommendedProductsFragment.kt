/*
 * Shows the recommended products for the current store and reacts to the user's actions on them.
 * onCreateView inflates the binding, onViewCreated binds the view model, attaches observers and
 * creates the adapter, and onResume asks the view model to fetch products and refresh the cart
 * count. The view model's LiveData drives the screen: product lists go into the adapter, count
 * changes refresh the cart bar, and errors become toasts. The adapter calls back into this
 * fragment for product clicks, replacement offers and the max-items dialog. Product clicks go out
 * through EventBus and come back to a subscriber here before details open.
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import errors.NetworkErrorException
import errors.RequestTimeoutException
import errors.ServerErrorException
import logging.Logger
import cart.updateCartBar
import callbacks.ProductActionCallbacks
import replacement.ReplacementListItem
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.ThreadMode
import models.PromotionFilter
import r8.FragmentRecommendedProductsBinding as RecommendedProductsBinding
import helpers.IntentHelper
import utils.AppStateUtils
import com.norlaria.nanamarket.DialogBuilder

@Instrumented
@AndroidEntryPoint(BaseFavouriteFragment::class)
class RecommendedProductsFragment : Hilt_RecommendedProductsFragment(), ProductActionCallbacks {

    /**
     * Only created when a current store exists, so code that uses it must check isInitialized
     * first.
     */
    private lateinit var mProductAdapter: ProductListAdapter
    lateinit var binding: RecommendedProductsBinding

    val viewModel: FavouriteMainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets the @Subscribe methods below receive posted events.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppController.applyLocale(activity)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_recommended_products,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            vm = viewModel

            observeViewModel(viewModel)

            backButton.setOnClickListener { requireActivity().onBackPressed() }

            closeButton.setOnClickListener { requireActivity().onBackPressed() }


            // setupRecyclerView force-unwraps the current store, so it runs only when a store is
            // set. With no store, the adapter stays uninitialized and product lists are ignored.
            if (AppController.currentStore != null) {
                setupRecyclerView()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list and count refresh each time the screen returns to the
        // foreground.
        viewModel.getRecommendedProducts()
        viewModel.updateCount()
    }

    private fun observeViewModel(vm: FavouriteMainViewModel) {
        // These observers follow the fragment view's lifecycle.
        vm.pastProducts.observe(viewLifecycleOwner, productsObserver())
        vm.count.observe(viewLifecycleOwner, currentStoreObserver())
        vm.errorEvents.observe(viewLifecycleOwner, errorObserver())
    }

    /**
     * The loading layout is hidden for every emission, even null or empty ones. Those leave the
     * adapter's current contents unchanged.
     */
    private fun productsObserver() = Observer<List<Product>?> {
        viewModel.showLoadingLayout.set(false)
        if (it != null && it.isNotEmpty() && ::mProductAdapter.isInitialized) {
            mProductAdapter.submitList(it as ArrayList<Product>)
            mProductAdapter.notifyDataSetChanged()
        }
    }

    private fun currentStoreObserver() = Observer<Int> {
        // isAdded is checked first because requireActivity throws when the fragment is detached.
        // The cart bar is updated only while the fragment is visible and its activity is still
        // alive.
        if (!isAdded || !isVisible || requireActivity().isDestroyed || requireActivity().isFinishing || AppController.currentStore == null) return@Observer
        requireActivity().updateCartBar(false, AppController.currentStore!!)
    }

    fun errorObserver() = Observer<Throwable?> {
        viewModel.showLoadingLayout.set(false)
        // Picks the text for the error toast. Only the listed exception types supply their own
        // message; anything else uses the generic error string.
        val errorMessage: String? = when (it) {
            is NetworkErrorException -> it.message
            is RequestTimeoutException, is ServerErrorException -> it?.message
            is ErrorBodyException -> it.errorMessage
            else -> getString(R.string.error_happen)
        }

        // A null or blank message also falls back to the generic string. For example, a
        // ServerErrorException with no message shows R.string.error_happen.
        Toast.makeText(
            requireActivity(),
            if (errorMessage.isNullOrBlank()) getString(R.string.error_happen) else errorMessage,
            Toast.LENGTH_SHORT
        )
            .show()

    }

    private fun setupRecyclerView() {
        // Builds the statistic filter that the adapter receives.
        val statisticFilter = AppStateUtils.getScreenNameType(
            12,
            "",
            null, "picked for you", null
        )
        mProductAdapter = ProductListAdapter(
            requireActivity(),
            statisticFilter,
            null,
            false,
            AppController.currentStore!!,
            this
        )
        binding.recyclerView.adapter = mProductAdapter
    }

    override fun showMaxItemsDialog(numOfItems: Int) {
        // The item limit is formatted into the localized message, so the string resource needs one
        // matching format placeholder.
        val msg = String.format(getString(R.string.max_number_items), numOfItems)
        val dialogBuilder = DialogBuilder(requireActivity())

        // The negative button is hidden, so the user can only confirm. Confirming closes the
        // dialog before opening the cart.
        dialogBuilder.setLayout(R.layout.dialog_main_ui)
            .setMessage(msg)
            .setNegativeButtonVisibility(View.GONE)
            .setPositiveText(getString(R.string.review_the_cart))
            .setOnPositiveClick {
                dialogBuilder.dialog.dismiss()
                IntentHelper.openCart(requireActivity())
            }
            .build().show()
    }

    override fun onReplacementOption(mainProductObject: ReplacementListItem, store: Store) {
        if (store.allow_replacements == 1) {
            // When the PAS snapshot flag is on, this branch is the only one considered, and the
            // shopping-replacement flags below are not checked.
            if (AppController.cachedConfig?.getCurrentSnapshot()?.isPasEnabled() == true) {
                // Only offer replacements while the quantity is within the store's threshold
                val qty:Int = viewModel.getProductQuantity(mainProductObject.product.pro_id)
                // The sheet opens only when the quantity is between 0 and the threshold,
                // inclusive. With a threshold of 5, a quantity of 6 returns here, while 3 opens
                // the sheet with quantity 3.
                if (qty > store.replacementThreshold || qty < 0) {
                    return
                }
                showReplacementsSheet(mainProductObject, store, ReplacementSource.PAS_POP_UP, qty)
            } else if (store.isActivate_replacement_in_shopping() == 1) {
                if (mainProductObject.product.has_replacement_option == 1) {
                    if (AppController.cachedConfig?.getCurrentSnapshot()?.getReplacementActivation() == 1) {
                        showReplacementsSheet(
                            mainProductObject,
                            store,
                            ReplacementSource.NORMAL_POPUP
                        )
                    }
                }
            }
        }
    }

    private fun showReplacementsSheet(
        item: ReplacementListItem,
        store: Store,
        source: ReplacementSource,
        quantity: Int? = null
    ) {
        val replacementsBottomSheet = ReplacementsBottomSheetFragment()
        val storeId = store.storeId
        replacementsBottomSheet.setData(
            storeId,
            item,
            item.replacements,
            false,
            null,
            false,
            store.replacementsOptionsConfig,
            source,
            quantity
        )
        // The sheet is shown only while an activity is attached. Its tag includes the product id,
        // so each product gets its own tag.
        activity?.supportFragmentManager?.let {
            replacementsBottomSheet.show(
                it,
                "ReplacementsBottomSheet${item.product.pro_id}"
            )
        }
    }


    /**
     * Clicks are not handled directly. The event is posted, and onOpenProductDetails picks it up
     * on the main thread.
     */
    override fun onProductClicked(product: Product) = EventBus.getDefault().post(OpenProductDetailsEvent(product, ProductSource.recommended))

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenProductDetails(event: OpenProductDetailsEvent) {
        Logger.log("OpenProductDetails: Enter")
        if (event.product == null) return
        // Events from any other source are ignored here, so only clicks tagged as recommended open
        // details from this fragment.
        if (event.source != ProductSource.recommended) return
        val intent: Intent = Intent(requireContext(), ProductItemDetailsActivity::class.java).apply {
            // The product and the event's statistic are passed as JSON strings under the "product"
            // and "SHARED_STATISTIC" extra keys.
            putExtra("product", GsonInstrumentation.toJson(Gson(), event.product, Product::class.java))
            putExtra("SHARED_STATISTIC", GsonInstrumentation.toJson(Gson(), event.statistic, PromotionFilter::class.java))
        }
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllAdaptersEvent(addItemEvent: AddItemEvent) {
        // Refreshing the count re-emits through currentStoreObserver, which updates the cart bar
        // after items are added.
        viewModel.updateCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllScreenontainsCartEvent(addItemEvent: ContainsCartEvent) {
        // Cart-content changes take the same path as added items: the count refreshes, and the
        // cart bar follows.
        viewModel.updateCount()
    }

}

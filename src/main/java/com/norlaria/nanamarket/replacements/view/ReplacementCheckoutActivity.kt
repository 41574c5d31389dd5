/*
 * Shows the replacement choices for one checkout in a list and sends them on when the user is
 * done. onCreate reads the checkout ids from the intent, asks ReplacementCheckoutMainViewModel to
 * build the items, and then observes its LiveData. An items value fills the adapter, a done value
 * submits the current items, and a close value finishes the activity. EventBus events arrive on
 * the main thread while the activity is registered (from onCreate to onDestroy): they open a
 * bottom sheet for one product, rebuild the whole list, or swap in a single updated item.
 */
package com.norlaria.nanamarket.replacements.view

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.replacements.viewModel.ReplacementCheckoutMainViewModel
import com.norlaria.nanamarket.store.model.Store
import utils.ActivationKeys
import dagger.hilt.android.AndroidEntryPoint
import replacement.ReplacementListItem
import r8.ActivityReplacementCheckoutBinding
import events.AddItemEvent
import events.OpenReplacementBottomSheetEvent
import events.UpdateReplacementOptionEvent
import logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import orders.OrderUtils

@AndroidEntryPoint(AppCompatActivity::class)
class ReplacementCheckoutActivity : Hilt_ReplacementCheckoutActivity() {
    private var store: Store? = null
    private val viewModel: ReplacementCheckoutMainViewModel by viewModels()
    lateinit var binding: ActivityReplacementCheckoutBinding
    private var checkoutId: Long = 0
    lateinit var mCurrentCheckoutId: String
    lateinit var mAdapter: ReplacementOrdersAdapter
    /**
     * The list that is shown and submitted. onItemsLoaded and onUpdateAllAdapterEvent replace it
     * outright, onUpdateReplacementOptionEvent edits it in place, and handleSubmitResult submits
     * it when the user is done.
     */
    private var items = ArrayList<ReplacementListItem>()

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy, so the subscriber methods
        // below can only fire between the two.
        EventBus.getDefault().register(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_replacement_checkout)

        // If the extra is missing, the numeric id falls back to AppController.currentStoreId; a
        // missing string id becomes an empty string.
        checkoutId = intent.getLongExtra(ActivationKeys.CHECKOUT_ID, AppController.currentStoreId)
        mCurrentCheckoutId = intent.getStringExtra(ActivationKeys.CURRENT_CHECKOUT_ID) ?: ""
        binding.viewModel = viewModel
        // The store must be resolved before initViews, because the adapter is built with it.
        store = OrderUtils.getStore(mCurrentCheckoutId)

        initViews()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs when doneLiveData changes; only an explicit true submits, and null or false is ignored.
     * submitReplacement then sets closeLiveData, which reaches onFinishRequested and calls
     * finish().
     */
    private fun handleSubmitResult(done: Boolean?) {
        if (done == true) {
            viewModel.submitReplacement(items, checkoutId)
        }
    }

    /**
     * The field now points at the list from the view model, so later in-place edits change the
     * list the adapter holds.
     */
    private fun onItemsLoaded(aListOfItems: ArrayList<ReplacementListItem>) {
        items = aListOfItems
        mAdapter.setItems(items, false)
    }

    private fun onFinishRequested(close: Boolean?) {
        if (close == true) {
            finish()
        }
    }

    private fun createItemsObserver(): Observer<ArrayList<ReplacementListItem>> {
        return Observer { aListOfItems -> onItemsLoaded(aListOfItems) }
    }

    private fun createFinishObserver(): Observer<Boolean> {
        return Observer { close -> onFinishRequested(close) }
    }

    private fun createLoadingObserver(): Observer<Boolean> {
        return Observer { done -> handleSubmitResult(done) }
    }

    /**
     * All three observers are bound to this activity's lifecycle, so they deliver only while it is
     * started and are removed when it is destroyed.
     */
    private fun observeViewModel(model: ReplacementCheckoutMainViewModel) {
        model.closeLiveData.observe(this, createFinishObserver())
        model.doneLiveData.observe(this, createLoadingObserver())
        model.itemsLiveData.observe(this, createItemsObserver())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenReplacementBottomSheet(event: OpenReplacementBottomSheetEvent) {
        // The store is looked up again when the event arrives, not taken from the field set in
        // onCreate.
        val store = OrderUtils.getStore(mCurrentCheckoutId)
        val replacementsBottomSheetFragment = ReplacementsBottomSheetFragment()

        // The sheet gets the same checkout ids as this screen, in replace mode, with the
        // MANUALLY_CHECKOUT source.
        replacementsBottomSheetFragment.setup(
            mCurrentCheckoutId,
            event.item,
            checkoutId,
            isReviewOrder = false,
            sharedOrder = null,
            replaceMode = true,
            replacementsConfig = store.replacementsOptionsConfig,
            replacementSource = ReplacementSource.MANUALLY_CHECKOUT
        )
        // The tag includes the product pro_id, so each product's sheet has its own tag.
        replacementsBottomSheetFragment.show(
            supportFragmentManager,
            "ReplacementsBottomSheet" + event.item.product.pro_id
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAllAdapterEvent(doupdate: AddItemEvent) {
        if (mAdapter != null) {
            // Rebuilds the list straight from OrderUtils with the same arguments as loadProducts,
            // but without the promotion text that the view model copies onto items.
            items = OrderUtils.buildReplacementItems(
                checkoutId, mCurrentCheckoutId, 0, null, false, null
            )
            mAdapter.setItems(items, false)
            mAdapter.notifyDataSetChanged()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateReplacementOptionEvent(event: UpdateReplacementOptionEvent) {
        Logger.log("UpdateReplacementOptionEvent > $event")

        // Matches on product pro_id. The first match takes the new item and only that row is
        // redrawn. The return leaves the whole handler, so later duplicates stay unchanged, and
        // when nothing matches, nothing happens.
        items.forEachIndexed { index, replacementListItem ->
            if (replacementListItem.product.pro_id.equals(event.item.product.pro_id)) {
                items[index] = event.item

                mAdapter.notifyItemChanged(index)
                return
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun initViews() {
        // loadProducts sets its value synchronously, but the observer is only attached at the end.
        // LiveData gives the latest value to a new observer once the activity is started, so
        // onItemsLoaded runs after mAdapter exists.
        viewModel.loadProducts(checkoutId, mCurrentCheckoutId)

        mAdapter = ReplacementOrdersAdapter(true, store, this)

        // The adapter starts with the empty initial list until the observed items arrive.
        mAdapter.setItems(items, false)
        binding.replacementsRecyclerView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        observeViewModel(viewModel)
    }
}

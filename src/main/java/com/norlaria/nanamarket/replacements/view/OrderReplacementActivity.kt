/*
 * Lists the replacement items of one order, whose id comes from the launching intent. setupView
 * asks the view model to load the order, creates the list adapter and only then attaches the
 * observers, because the items observer writes into mAdapter. The view model drives the screen
 * through four LiveData streams: items replace listItems and the adapter data, the continue flag
 * submits the current list, the loading flag shows or hides a progress dialog, and the close flag
 * finishes the activity. The activity is also an EventBus subscriber between onCreate and
 * onDestroy. Close and refresh events are acted on only for a matching order id, and option
 * updates replace a single row in place.
 */
package com.norlaria.nanamarket.replacements.view

import android.app.ProgressDialog
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.replacements.viewModel.ReplacementOrderMainViewModel
import utils.ActivationKeys
import r8.ActivityOrderReplacemenBinding as OrderReplacementBinding
import events.CloseReplacementsEvent
import events.OpenReplacementBottomSheetEvent
import events.RefreshReplacementsEvent
import events.UpdateReplacementOptionEvent
import logging.Logger
import replacement.ReplacementListItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AppCompatActivity::class)
class OrderReplacementActivity : Hilt_OrderReplacementActivity() {
    lateinit var binding: OrderReplacementBinding

    private val viewModel: ReplacementOrderMainViewModel by viewModels()
    private var orderId: String? = null
    lateinit var mAdapter: ReplacementOrdersAdapter
    /**
     * Starts empty, so the adapter is built with no rows until the view model publishes items. The
     * submit and option-update paths both read this list.
     */
    private var listItems: ArrayList<ReplacementListItem> = arrayListOf()

    private fun createRefreshObserver() =
            Observer<Boolean> { refresh ->
                if (refresh == true && listItems.isNotEmpty()) {
                    viewModel.submitReplacement(listItems)
                    // Resetting the flag stops LiveData from handing the stale true to a later
                    // observer and submitting twice.
                    viewModel.continueEvent.value = false
                }
            }

    private fun createItemsObserver(): Observer<ArrayList<ReplacementListItem>> {
        return Observer {
            listItems = it
            mAdapter.addData(listItems, true)
        }
    }

    private var waitDialog: ProgressDialog? = null
    /**
     * The dialog is created once and reused on later shows. A hide only dismisses it if it is
     * showing, so repeated false values do nothing.
     */
    private fun createWaitObserver(): Observer<Boolean> = Observer { doupdate ->
        if (doupdate) {
            Logger.debug("WaitDialog > showWaitDialog() called")
            if (waitDialog == null) {
                waitDialog = ProgressDialog.show(
                        this,
                        "",
                        resources.getString(R.string.waitlabel), true
                )
            } else {
                if (waitDialog?.isShowing == false) {
                    waitDialog?.show()
                }
            }
        } else {
            Logger.debug("WaitDialog > hideWaitDialog() ")
            if (waitDialog?.isShowing == true) {
                waitDialog?.dismiss()
            }
        }
    }

    private fun createFinishObserver() =
            Observer<Boolean> { force ->
                if (force == true) {
                    finish()
                }
            }

    private fun observeViewModel(viewModel: ReplacementOrderMainViewModel) {
        viewModel.closeEvent.observe(this, createFinishObserver())
        viewModel.continueEvent.observe(this, createRefreshObserver())
        viewModel.replacementItems.observe(this, createItemsObserver())
        viewModel.loading.observe(this, createWaitObserver())
    }

    fun setupView() {
        viewModel.loadOrder(orderId)

        mAdapter = ReplacementOrdersAdapter(false, null, this)

        // The list is still empty at this point. Rows arrive later through the items observer.
        mAdapter.addData(listItems, true)
        binding.list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        // Observers are attached after loadOrder has been called. LiveData still delivers the
        // loaded items because new observers receive its latest value.
        observeViewModel(viewModel)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseReplacementsForOrder(doupdate: CloseReplacementsEvent) {
        // The ids are compared ignoring case, so "AB12" matches "ab12".
        if (doupdate.orderId.equals(orderId, true)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps events arriving for the whole life
        // of the activity, even while it is in the background. ThreadMode.MAIN runs the handlers
        // on the UI thread, where they can touch views.
        EventBus.getDefault().register(this)
        binding = DataBindingUtil.setContentView(
                this, R.layout.activity_order_replacemen
        )
        orderId = intent.getStringExtra(ActivationKeys.ORDER_ID)
        binding.viewModel = viewModel

        setupView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Dismissing the dialog here keeps its window from outliving the activity.
        waitDialog?.dismiss()
        waitDialog = null
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenReplacementBottomSheet(event: OpenReplacementBottomSheetEvent) {
        // Opens the sheet for the event's item with the MANUALLY_CHECKOUT source, under a tag the
        // fragment manager can look it up by.
        ReplacementsBottomSheetFragment().apply {
            this.setup(
                    "",
                    event.item,
                    0L,
                    false,
                    null,
                    true,
                    replacementSource = ReplacementSource.MANUALLY_CHECKOUT
            )
        }
                .show(supportFragmentManager, "ReplacementsBottomSheet")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCounterInCaseExtend(doupdate: RefreshReplacementsEvent) {
        if (doupdate.orderId.equals(orderId, true)) {
            Logger.debug("call setModelData > $orderId")
            // AlertReplacementsEndsActivity posts this event for its order, so an alert for the
            // order shown here reloads this list.
            viewModel.loadOrder(orderId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateReplacementOptionEvent(event: UpdateReplacementOptionEvent) {
        Logger.debug("UpdateReplacementOptionEvent > $event")

        // Replace the item for the same product and refresh only that row
        for ((index, item) in listItems.withIndex()) {
            // Rows are matched by product pro_id. Only the first match is replaced, and if no row
            // matches the list is left unchanged.
            if (item.product.pro_id == event.item.product.pro_id) {
                listItems[index] = event.item
                mAdapter.notifyItemChanged(index)
                break
            }
        }
    }


}

/*
 * Loads one replacement order through the repository, exposes it to a data-bound screen through
 * observable fields and LiveData, counts down to the order's end time, and submits the shopper's
 * chosen replacements. loadOrder stores the order id and hands orderCallback plus the
 * orderResponse LiveData to the repository; orderCallback.onSuccess then reads
 * orderResponse.value, so the repository must fill that value before reporting success. That
 * success path fills the titles, wait message and items, and starts countdownTimer, whose ticks
 * come back through onTick. submitReplacement reuses the stored order id, so it depends on
 * loadOrder having run first, and its outcome arrives in submitCallback.
 */
package com.norlaria.nanamarket.replacements.viewModel

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlaria.nanamarket.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import logging.Logger
import replacement.ProductRequestItem
import replacement.ReplacementCallback
import replacement.ReplacementListItem
import replacement.ReplacementRepository
import replacement.ReplacementRequest
import replacement.ReplacementResponse
import replacement.ReplacementSubmitState
import util.CountdownTimer
import util.TimerTickListener
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

@HiltViewModel
class ReplacementOrderMainViewModel @Inject constructor(val repository: ReplacementRepository, @ApplicationContext val context: Context): ViewModel(),
    TimerTickListener {

    val closeEvent = MutableLiveData<Boolean>()
    val continueEvent = MutableLiveData<Boolean>()

    val replacementItems = MutableLiveData<ArrayList<ReplacementListItem>>()
    val orderResponse = MutableLiveData<ReplacementResponse>()

    val orderSubtitle = ObservableField<String>()
    val orderTitle = ObservableField<String>()
    val timerText = ObservableField<String>()
    var orderId: String? = null
        private set
    val waitMessage = ObservableField<String>()
    val progressVisible = ObservableBoolean()
    val contentVisible = ObservableBoolean()
    val timeLeft = ObservableInt()
    val totalTime = ObservableInt()
    // Full length of the replacement window (end time minus start time), used as the progress maximum.
    var remainingTime: Long = 0
    private val submitResult = MutableLiveData<ReplacementSubmitState>()
    val loading = MutableLiveData<Boolean>()
    var replacementDetails: ReplacementResponse.ReplacementDetails? = null
    /**
     * Both callbacks are built once at construction and reused for every request.
     */
    private val orderCallback = createOrderCallback()
    private val submitCallback = createSubmitCallback()
    /**
     * The timer reports back to this view model, which is its TimerTickListener.
     */
    private val countdownTimer = CountdownTimer(this)

    /**
     * millis must be non-null or the !! throws; hours wrap at 24, so whole days are dropped from
     * the display.
     */
    override fun onTick(millis: Long?) {
        val secRemain: Int = (millis!! / 1000).toInt() % 60
        val minRemain: Int = ((millis / (1000 * 60)) % 60).toInt()
        val hours: Int = ((millis / (1000 * 60 * 60)) % 24).toInt()

        // The progress maximum is refreshed on every tick from the window length computed in
        // orderCallback.
        totalTime.set(remainingTime.toInt())
        // This is the window length minus millis, so the value grows as millis shrinks.
        timeLeft.set((remainingTime - millis).toInt())

        // For example, 3,725,000 ms gives 1 h, 2 min and 5 s and shows 01:02:05, while 125,000 ms
        // has zero hours and falls through to show 02:05.
        if(hours > 0){
            timerText.set(context.getString(R.string.shopper_replacement_remain_time) + " " + String.format(
                Locale.ENGLISH,
                "%02d:%02d:%02d",
                hours,
                minRemain,
                secRemain
            ))    }else{
            timerText.set(context.getString(R.string.shopper_replacement_remain_time) + " " + String.format(
                Locale.ENGLISH,
                "%02d:%02d",
                minRemain,
                secRemain
            ))
        }
    }


    /**
     * Emits the same closeEvent that a successful submit emits.
     */
    fun onCloseClicked(view: View) {
        Logger.log("onClickClose >" + view.isClickable + " true")
        closeEvent.value = true
    }

    /**
     * Hides content and shows progress until orderCallback reports back; a null orderId throws at
     * the repository call below.
     */
    fun loadOrder(orderId: String?) {
        this.orderId = orderId
        progressVisible.set(true)
        contentVisible.set(false)

        repository.getReplacementOrder(orderCallback,orderResponse,orderId!!)

    }

    /**
     * Builds one ProductRequestItem per list entry, keyed by proItemId, so a later entry with the
     * same proItemId replaces an earlier one.
     */
    fun submitReplacement(replacementItemList : ArrayList<ReplacementListItem>) {

        val request = ReplacementRequest()
        request.orderId = orderId

        val productMap = mutableMapOf<String, ProductRequestItem>()
        for (item in replacementItemList) {
            val productRequestItem = ProductRequestItem()
            productRequestItem.productId = item.product.pro_id

            // Only items where a replacement was picked carry the chosen substitute.
            if (item.optionName == "Pick Replacement") {
                productRequestItem.replacementId = item.replacementId
                productRequestItem.replacementQuantity = item.replacementQuantity
            }

            productMap[item.product.proItemId] = productRequestItem
        }

        // Entries not marked "Pick Replacement" are still sent, with only their productId set.
        request.productsList = productMap

        Logger.log("request.productsList > $request")

        // loading and closeEvent are driven from submitCallback, not here.
        repository.submitReplacement(submitCallback,submitResult,request)

    }

    fun onContinueClicked(view: View) {
        continueEvent.value = true
    }

    fun createOrderCallback() = object : ReplacementCallback {
        override fun onSuccess() {
            Logger.log("onSuccess(): called")
            progressVisible.set(false)

            // If the response failed or has no data, progress is hidden but content stays hidden
            // and no timer starts; a null details value throws.
            if (orderResponse.value!!.success && orderResponse.value!!.data != null) {
                replacementDetails = orderResponse.value!!.data!!.details!!

                orderTitle.set(replacementDetails!!.title)

                waitMessage.set(context.getString(R.string.shopper_replacement_wait_your_order,replacementDetails!!.customerName ))

                orderSubtitle.set(replacementDetails!!.title)
                // Items are built by the repository from the response products and the stored
                // order id.
                replacementItems.value = repository.getReplacementItems(orderResponse.value!!.data!!.products, orderId!!)
                contentVisible.set(true)

                val cal: Calendar = Calendar.getInstance()
                val target: Long = orderResponse.value!!.data!!.endTime
                // Milliseconds left until the end time, measured against the device clock.
                val timeDiff: Long = target - cal.timeInMillis

                // The full window length, not the time left; onTick uses it as the progress
                // maximum.
                remainingTime = orderResponse.value!!.data!!.endTime - orderResponse.value!!.data!!.startTime
                val secRemain: Int = (timeDiff / 1000).toInt() % 60
                val minRemain: Int = ((timeDiff / (1000 * 60)) % 60).toInt()
                val hours: Int = ((timeDiff / (1000 * 60 * 60)) % 24).toInt()

                Logger.log("cal.getTimeInMillis() > " + cal.timeInMillis)

                Logger.log(
                    "timeDiff > " + timeDiff
                            + " hours > " + hours + " minRemain > " + minRemain + " secRemain > " + secRemain
                )

                // An end time already in the past starts no timer, so timerText is never set.
                if (timeDiff > 0) {
                    countdownTimer.start(timeDiff)
                }
            }
        }

        // Every outcome except loading hides the progress indicator.
        override fun onNoInternet() {
            Logger.log("onNoInternet(): called")
            progressVisible.set(false)
        }

        override fun onNoData() {
            Logger.log("onNoData(): called")
            progressVisible.set(false)
        }

        override fun onLoading() {
            Logger.log("onLoading(): called")
        }

        override fun onError(errorMessage: String) {
            Logger.log("onError(): called")
            // The toast uses the application context held by this view model.
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            progressVisible.set(false)
        }
    }

    /**
     * Drives the loading LiveData from the submit request's states and closes the screen on
     * success.
     */
    fun createSubmitCallback() = object : ReplacementCallback {
        override fun onSuccess() {
            Logger.log("onSuccess(): called")
            loading.value = false
            closeEvent.value = true
        }

        override fun onNoInternet() {
            Logger.log("onNoInternet(): called")
            loading.value = false
        }

        override fun onNoData() {
            Logger.log("onNoData(): called")
            loading.value = false
        }

        override fun onLoading() {
            Logger.log("onLoading(): called")
            // This is the only place loading becomes true; every other outcome resets it to false.
            loading.value = true
        }

        override fun onError(errorMessage: String) {
            Logger.log("onError(): called")
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            loading.value = false
        }
    }
}

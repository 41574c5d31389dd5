/*
 * Backs an alert about an order that is either waiting for product replacements or has run out of
 * time. setOrderData must be called first: it stores the order id and timing, picks the mode from
 * the notification type, and fills messageLiveData and statusText. The button handlers then do one
 * of three things: open the replacement screen, ask the repository to extend the order, or submit
 * selectedOptions as a ReplacementRequest. Repository progress comes back through
 * ReplacementCallback objects, which drive loadingLiveData and dismissLiveData and post EventBus
 * events carrying the current orderId.
 */
package com.norlaria.nanamarket.replacements.viewModel

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.replacements.view.OrderReplacementActivity
import utils.ActivationKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import replacement.ExtendOrderResponse
import replacement.ProductRequestItem
import replacement.ReplacementCallback
import replacement.ReplacementRepository
import replacement.ReplacementRequest
import replacement.ReplacementSubmitState
import events.CloseReplacementsEvent
import events.RefreshReplacementsEvent
import logging.Logger
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import javax.inject.Inject

@HiltViewModel
class AlertReplacementsViewModel @Inject constructor(
    private val repository: ReplacementRepository, @ApplicationContext val appContext: Context
) : ViewModel() {


    private var extraMins = 0
    private var orderTime:Long = 0
    private  var expiryTime:Long = 0
    var orderId = ""
        private set
    private var notificationType = ""

    /**
     * loadingLiveData becomes true when a repository call reports onLoading and false after any
     * outcome; dismissLiveData is only ever set to true.
     */
    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val dismissLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val messageLiveData: MutableLiveData<Spanned> = MutableLiveData()
    private val resultLiveData: MutableLiveData<ExtendOrderResponse> = MutableLiveData()
    private val promotionLiveData: MutableLiveData<ReplacementSubmitState> = MutableLiveData()
    private val selectedOptions = HashMap<String, ProductRequestItem>()

    /**
     * Stays true until setOrderData picks the mode.
     */
    var isReplacement = true
        private set
    var statusText = ""
        private set

    /**
     * Built once when the view model is created; every extendOrder call reuses it.
     */
    private val callback = createExtendCallback()

    fun onExtentClick(view: View) {
        Logger.log(" onExtentClick > ${view.context}")
        // A non-replacement alert extends the order and dismisses at once, without waiting for the
        // repository result.
        if (!isReplacement) {
            extendOrder(orderId)
            dismissLiveData.value = true
        } else {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an activity.
            val intent = Intent(appContext, OrderReplacementActivity::class.java).apply {
                putExtra(ActivationKeys.ORDER_ID, orderId)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            appContext.startActivity(intent)
            dismissLiveData.value = true


        }
    }

    fun onOkClick(view: View) {
        Logger.log(" onOkClick > ${view.context}")
        // The request carries the current orderId and the selectedOptions map.
        val request = ReplacementRequest().apply {
            this.orderId = this@AlertReplacementsViewModel.orderId
            productsList = this@AlertReplacementsViewModel.selectedOptions
        }
        // A new promotion callback is made for each submit, and the alert is dismissed right away
        // while the request runs.
        repository.submitReplacementRequest(
            createPromotionCallback(),
            promotionLiveData,
            request
        )
        dismissLiveData.value = true
    }

    fun extendOrder(orderId: String) {
        repository.extendOrderTime(orderId, callback, resultLiveData)
    }

    fun setOrderData(mOrderReplaceId: String, orderNotificationType: String,
                     extraMins: Int, orderTime:Long, expiryTime:Long
                                  ) {
        orderId = mOrderReplaceId
        notificationType = orderNotificationType
        this.extraMins = extraMins
        this.orderTime = orderTime
        this.expiryTime = expiryTime

        // Only the exact type "order_product_replacement" selects replacement mode; any other
        // string, including an empty one, selects the extend path.
        isReplacement = notificationType.equals(
            "order_product_replacement"
        )
        Logger.log("mOrderExtraMins > $extraMins")

        if (isReplacement) {
            val calendar = Calendar.getInstance()

            // Milliseconds left until orderTime; this is negative once that time has passed.
            val diff = orderTime - calendar.getTimeInMillis()

            val seconds = (diff / (1000)).toInt() % 60
            val minutes = (diff / (1000 * 60) % 60).toInt()
            val  hours = (diff / (1000 * 60 * 60) % 24).toInt()
            // Example: a diff of 5,430,000 ms gives hours 1 and minutes 30, so the shown count is
            // 90. Whole days are dropped by the % 24, so 25 hours left reads as 60. This local
            // shadows the extraMins parameter.
            val extraMins = hours * 60 + minutes

            val time = extraMins.toString()+ appContext.getString(R.string.mins)
            // The minutes text is set in bold and colour inside the HTML string, followed by the
            // order id.
            messageLiveData.value = Html.fromHtml(
                appContext.getString(R.string.still) + " <font color='#f5a623'><b>" + time + "</b></font> " + appContext.getString(R.string.expire_text) + " " + orderId
            )

        } else {
            messageLiveData.value = Html.fromHtml(
                appContext.getString(R.string.expired_time_pop_alert_body) + " " + orderId
            )
        }

        // The extend text uses the extraMins parameter, since the computed local is out of scope
        // here.
        statusText = if (!isReplacement) {
            "$extraMins ${appContext.getString(R.string.extra_3_min)}"
        } else {
            appContext.getString(R.string.choose_replacements_now)
        }
    }

    /**
     * onSuccess posts RefreshReplacementsEvent and dismisses the alert. The other outcomes only
     * clear loading, and onError also shows the message as a toast.
     */
    fun createExtendCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                Logger.log("onSuccess(): called")
                EventBus.getDefault().post(RefreshReplacementsEvent(orderId))
                loadingLiveData.value = false
                dismissLiveData.value = true
            }

            override fun onNoInternet() {
                Logger.log("onNoInternet(): called")
                loadingLiveData.value = false
            }

            override fun onNoData() {
                Logger.log("onNoData(): called")
                loadingLiveData.value = false
            }

            override fun onLoading() {
                Logger.log("onLoading(): called")
                loadingLiveData.value = true
            }

            override fun onError(errorMessage: String) {
                Logger.log("onError(): called")
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_SHORT).show()
                loadingLiveData.value = false
            }
        }
    }

    /**
     * Unlike the extend callback, success posts CloseReplacementsEvent and leaves dismissLiveData
     * alone; onOkClick sets that itself.
     */
    fun createPromotionCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                Logger.log("onSuccess(): called")
                EventBus.getDefault().post(CloseReplacementsEvent(orderId))
                loadingLiveData.value = false
            }

            override fun onNoInternet() {
                Logger.log("onNoInternet(): called")
                loadingLiveData.value = false
            }

            override fun onNoData() {
                Logger.log("onNoData(): called")
                loadingLiveData.value = false
            }

            override fun onLoading() {
                Logger.log("onLoading(): called")
                loadingLiveData.value = true
            }

            override fun onError(errorMessage: String) {
                Logger.log("onError(): called")
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_SHORT).show()
                loadingLiveData.value = false
            }
        }
    }

}

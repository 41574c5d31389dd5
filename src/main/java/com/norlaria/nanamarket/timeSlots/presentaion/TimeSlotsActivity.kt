/*
 * Shows a store's available dates and time slots and lets the user pick one, talking to
 * TimesSlotsViewModel only by sending TimeSlotsIntent values down its channel and reacting to its
 * state flow. On create it sends GetStoreDetails; GetStoreSuccess builds both adapters and then
 * requests slots, and GetTimeSlotsSuccess fills them. Tapping a date refills the times list, and
 * tapping a valid time marks it and sends SelectTime. With no order id the chosen slot goes back
 * to the caller as an activity result. With an order id, ChangeTimeSlotSuccess shows the server
 * message and closes the screen.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import analytics.AddressAnalytics
import analytics.AddressSource
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import cancelorder.OrderCancelFailure
import cancelorder.ReasonNotSelectedFailure
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.timeSlots.data.models.NextTimesItem
import com.norlaria.nanamarket.timeSlots.data.models.TimeSlotsResponse
import com.norlaria.nanamarket.timeSlots.domain.models.TimeSlotsRequest
import com.norlaria.nanamarket.timeSlots.model.LastSelectsTime
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import com.google.gson.Gson
import utils.ActivationKeys
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivityTimeSlotsBinding
import errors.ErrorInfo
import kotlinx.coroutines.launch
import utils.FailureMessageHandler

/**
 * Hilt generates the Hilt_TimeSlotsActivity superclass, which injects dependencies before
 * onCreate, so the viewModels delegate can obtain a Hilt-provided view model.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class TimeSlotsActivity : Hilt_TimeSlotsActivity(), SetOnDateSelect, SetOnTimeSelect  {
    private val viewModel by viewModels<TimeSlotsViewModel>()

    /**
     * Null when the extra is absent; whether this is null or empty decides between returning a
     * result and changing an existing order's slot.
     */
    val orderId by lazy { intent.getStringExtra(ActivationKeys.ORDER_ID) }
    val store by lazy { intent.getParcelableExtra<Store>("SHARED_STORE") }
    val isTimeSelectable by lazy { this.intent.getBooleanExtra(ActivationKeys.IS_TIME_SELECTABLE,true)}
    /**
     * Parsed lazily, on first read inside the GetStoreDetails launch; Gson returns null when the
     * extra is missing.
     */
    val selectedTime by lazy {
        Gson().fromJson(
            this.intent.getStringExtra("LAST_SELECTED_TIME"),
            LastSelectsTime::class.java
        )
    }
    /**
     * The two lateinit adapters are assigned only in setupAdapters, so date, time or slot
     * callbacks arriving before GetStoreSuccess would throw on access.
     */
    lateinit var binding:ActivityTimeSlotsBinding
    /**
     * Replaced on every onShowToastTimeMessage call and kept so onDestroy can dismiss the latest
     * one.
     */
    var toastDialog: Dialog? = null
    lateinit var timesSlotsTimesAdapter : TimeSlotsTimesAdapter
    lateinit var datesAdapter : TimeSlotDatesAdapter



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_time_slots)
        binding.viewModel = viewModel

        // Both default to 0.0 when the extras are missing, and must be set before getTimeSlots
        // reads them from the view model.
        viewModel.latitude = getLatitudeFromIntent()
        viewModel.longitude = getLongitudeFromIntent()

        lifecycleScope.launch {
            // Load store data and  setup adapters
            viewModel.getIntentChannel().send(
                TimeSlotsIntent.GetStoreDetails(
                    store,
                    orderId,
                    selectedTime
                )
            )
        }

        // Collects every state emission while at least CREATED; each branch maps one view state to
        // a UI action.
        lifecycleScope.launchWhenCreated {
            viewModel.state.collect {
                when (it) {
                    is TimeSlotsViewState.Idle -> {
                        //Idle
                    }
                    is TimeSlotsViewState.Loading -> {
                        //Loading
                    }
                    is TimeSlotsViewState.GetTimeSlotsSuccess ->
                        onGetTimeSlotsSuccess(it.timeSlotsResponse)

                    is TimeSlotsViewState.GetTimeSlotsFailure ->
                        onErrorLoadData(it.error)

                    is TimeSlotsViewState.ChangeTimeSlotSuccess ->{
                        Toast.makeText(this@TimeSlotsActivity,it.timeSlotsResponse?.message, Toast.LENGTH_LONG).show()
                        onBackPressed()
                    }

                    is TimeSlotsViewState.ChangeTimeSlotFailure ->
                        onErrorLoadData(it.error)

                    is TimeSlotsViewState.GetStoreSuccess -> {
                        // setup adapters
                        setupAdapters()
                        // Adapters are created before slots are requested so onGetTimeSlotsSuccess
                        // can fill them.
                        getTimeSlots()
                    }

                    is TimeSlotsViewState.OnTimeSelected -> {
                        chooseTimeResult(it.timesItem)
                    }

                    is TimeSlotsViewState.FinishView -> {
                        onBackPressed()
                    }
                }
            }
        }

        // Retry rebuilds the request from current view model state, which needs the store already
        // loaded.
        findViewById<Button>(R.id.retry_action).setOnClickListener {
            getTimeSlots()
        }
    }

    private fun getTimeSlots() {
        // Argument order follows the constructor: longitude is passed before latitude, and the
        // empty list is a fixed argument.
        val request = TimeSlotsRequest(
            viewModel.store.storeId,
            viewModel.longitude,
            viewModel.latitude,

            listOf(),
            viewModel.orderId,
            viewModel.store.active_list_id
        )

        lifecycleScope.launch {
            viewModel.getIntentChannel().send(TimeSlotsIntent.GetTimeSlots(request))
        }

    }

    private fun onGetTimeSlotsSuccess(timeSlotsResponse: TimeSlotsResponse?) {
        // Analytics run only when launched with the CheckoutOrder action. All dates' times are
        // flattened in order, e.g. [invalid, invalid, valid(remainTimeInHours 3, instant 1),
        // invalid] reports 3, true and 3 invalid; with no valid slot it reports 0, false and the
        // total count.
        if (intent.action=="CheckoutOrder"){
            // Report the first valid slot and the number of invalid slots
            AddressAnalytics.getInstance().track(
                AddressSource.CHECKOUT.sourceName(),
                (timeSlotsResponse?.nextTimes?.flatMap { it.times ?: listOf() }
                    ?.firstOrNull { it.valid })?.remainTimeInHours ?: 0,
                timeSlotsResponse?.nextTimes?.flatMap { it.times ?: listOf() }
                    ?.firstOrNull { it.valid }?.instant == 1,
                timeSlotsResponse?.nextTimes?.flatMap { it.times ?: listOf() }
                    ?.count { !it.valid } ?: 0
            )
        }

        // A null response yields empty lists; the times shown come from the view model's
        // selectedDate, not directly from this response.
        val dates = timeSlotsResponse?.nextTimes ?: listOf()
        datesAdapter.setData(dates)
        timesSlotsTimesAdapter.setData(viewModel.selectedDate?.times ?: listOf())
    }



    /**
     * State 1 picks the invalid-date text and any other value the invalid-time text; only 2 is
     * passed here.
     */
    private fun onShowToastTimeMessage(state: Int) {
        val message = if (state == 1)
            this.getString(R.string.not_valid_date)
        else
            this.getString(R.string.not_valid_time)

        // Builds a full-screen, transparent, undimmed dialog used as a custom toast with its own
        // animation style.
        toastDialog = Dialog(this)
        with(toastDialog) {
            this?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            this?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            this?.window?.setBackgroundDrawable(
                ColorDrawable(android.graphics.Color.TRANSPARENT)
            )

            this?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            this?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            this?.window?.attributes?.windowAnimations = R.style.ToastDialogAnimation
            // Attributes are copied first so only width and height change to MATCH_PARENT.
            val wmlp = WindowManager.LayoutParams()
            wmlp.copyFrom(this?.window?.attributes)
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
            this?.window?.attributes = wmlp
            this?.setContentView(R.layout.toast_message_layout)
            val messageView = this?.findViewById<TextView>(R.id.message_view)
            messageView?.text = message
            this?.show()
            // Auto-dismisses after 4000 ms if the dialog is still showing.
            Handler().postDelayed({
                if (toastDialog?.isShowing!!)
                    toastDialog?.dismiss()
            }, 4000)
        }
    }

    private fun setupAdapters() {
        datesAdapter = TimeSlotDatesAdapter(this)
        binding.datesRecyclerView.adapter = datesAdapter
        // Raises the dates list above its sibling views in drawing order.
        binding.datesRecyclerView.bringToFront()
        // A store with no currency gets an empty string.
        timesSlotsTimesAdapter = TimeSlotsTimesAdapter(viewModel.store.currency ?: "", this)
        binding.timesRecyclerView.adapter = timesSlotsTimesAdapter
    }

    /**
     * Also invoked from the ChangeTimeSlotSuccess and FinishView states, so in checkout the closed
     * event fires for those exits too; the transition override after super applies the exit
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (intent.action=="CheckoutOrder"){
            lifecycleScope.launch {
                viewModel.getIntentChannel().send(TimeSlotsIntent.FireTimeSlotClosedEvent)
            }
        }
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top)
    }

    /**
     * The clicked item argument is not used; the date is looked up by position in the adapter's
     * current list, every date's flag is cleared, then only that one is marked.
     */
    override fun onDateSelected(nextTimesItem: NextTimesItem, position: Int) {
        // selected date
        val dates = datesAdapter.getData()
        val currentDate = dates[position]
        dates.map { it.selected = false }
        currentDate.selected = true
        datesAdapter.setData(dates)

        val times = currentDate.times ?: listOf()
        timesSlotsTimesAdapter.setData(times)

        lifecycleScope.launch {
            viewModel.getIntentChannel().send(TimeSlotsIntent.SelectDate(currentDate))
        }
    }

    /**
     * Invalid times show the custom toast instead. For a valid one, selected flags are cleared
     * across the times of every date, so at most one time stays selected over all days.
     */
    override fun onTimeSelected(item: TimesItem, position: Int) {
        val times = timesSlotsTimesAdapter.getData()
        val currentTime = times[position]
        if (currentTime.valid) {
            val dateList = datesAdapter.getData()
            dateList.map { date ->
                date.times?.map { time ->
                    time.selected = false
                }
            }
            currentTime.selected = true
            timesSlotsTimesAdapter.setData(times)

            lifecycleScope.launch {
                viewModel.getIntentChannel().send(TimeSlotsIntent.SelectTime(currentTime))
            }

            // Without an order id the slot is saved at once through the view model.
            if (viewModel.orderId.isNullOrEmpty()) {
                viewModel.saveTimeSlotOnClick()
            }

        } else {
            onShowToastTimeMessage(2)
        }
    }

    /**
     * Only acts when there is no order id; with one, completion comes through
     * ChangeTimeSlotSuccess instead. The result uses the same LAST_SELECTED_TIME key that is read
     * as JSON on launch.
     */
    private fun chooseTimeResult(timeItem: TimesItem) {
        if (orderId.isNullOrEmpty()) {
            lifecycleScope.launch {
                viewModel.getIntentChannel().send(TimeSlotsIntent.FireTimeSlotClosedEvent)
            }

            val intent = Intent()
            intent.putExtra("LAST_SELECTED_TIME", timeItem)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Whether finishing or not, for example on a configuration change, the dialog is dismissed
        // so its window does not outlive the activity.
        if (toastDialog?.isShowing == true)
            toastDialog?.dismiss()
    }

    /**
     * Shows a short toast from FailureMessageHandler: a generic retry message by default, with
     * specific texts for ReasonNotSelectedFailure and OrderCancelFailure.
     */
    fun onErrorLoadData(error: ErrorInfo) {
        Toast.makeText(
            this,
            FailureMessageHandler.getMessage(
                this,
                error,
                { getString(R.string.error_happen_try_again) },
                {
                    when (it) {
                        is ReasonNotSelectedFailure -> getString(R.string.please_choose_reason)
                        is OrderCancelFailure -> getString(R.string.order_cancel_tv2)
                        else -> getString(R.string.error_happen_try_again)
                    }
                }),
            Toast.LENGTH_SHORT
        ).show()

    }

    /**
     * Falls back to 0.0 when the caller passed no latitude.
     */
    private fun getLatitudeFromIntent(): Double {
        return intent.getDoubleExtra(ActivationKeys.LATITUDE, 0.0)
    }

    /**
     * Falls back to 0.0 when the caller passed no longitude.
     */
    private fun getLongitudeFromIntent(): Double {
        return intent.getDoubleExtra(ActivationKeys.LONGITUDE, 0.0)
    }
}

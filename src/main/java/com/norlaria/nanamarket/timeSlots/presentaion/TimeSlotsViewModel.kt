/*
 * Drives a delivery time-slot picker. UI intents queue on an unbounded channel and are handled one
 * at a time by a single coroutine started in init, so each use-case flow is collected to
 * completion before the next intent is read. Results go out two ways: data-binding observables
 * switch which layout (loading, no data, no internet, times) is visible, and a StateFlow of view
 * states carries outcomes to the screen. GetStoreDetails has to be handled before saving, because
 * it assigns the previous selection, the order id and the store that save and slot restoration
 * read.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.timeSlots.data.models.NextTimesItem
import com.norlaria.nanamarket.timeSlots.domain.StoreResult
import com.norlaria.nanamarket.timeSlots.domain.TimeSlotsResult
import com.norlaria.nanamarket.timeSlots.domain.models.ChangeTimeSlotRequest
import com.norlaria.nanamarket.timeSlots.domain.usecases.ChangeOrderTimeSlotUseCase
import com.norlaria.nanamarket.timeSlots.domain.usecases.GetStoreByOrderUseCase
import com.norlaria.nanamarket.timeSlots.domain.usecases.GetTimeSlotsUseCase
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import analytics.AddressAnalytics
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import errors.ErrorInfo

@HiltViewModel
class TimeSlotsViewModel @Inject constructor(
    internal val getTimeSlotsUseCase: GetTimeSlotsUseCase,
    internal val changeOrderTimeSlotUseCase: ChangeOrderTimeSlotUseCase,
    internal val storeByOrderUseCase: GetStoreByOrderUseCase
) : ViewModel() {

    private val saveButtonStatus = ObservableBoolean()

    private val timelessNotes = ObservableField<String>()

    /**
     * UNLIMITED capacity means send never waits for room, so intents sent while a long use-case
     * collection is running stay queued in order.
     */
    private val intentChannel = Channel<TimeSlotsIntent>(Channel.UNLIMITED)

    private val showNoInternetLayout = ObservableBoolean()

    private val showLoading = ObservableBoolean()

    private val showTimesLayout = ObservableBoolean()

    private val showNoDataLayout = ObservableBoolean()

    /**
     * Starts as Idle. Being a StateFlow, a value equal to the current one is not re-emitted, and a
     * slow collector sees only the latest state.
     */
    internal val _state = MutableStateFlow<TimeSlotsViewState>(TimeSlotsViewState.Idle)
    val state: StateFlow<TimeSlotsViewState> get() = _state

    init {
        // Runs in viewModelScope, so intent handling stops when the ViewModel is cleared.
        viewModelScope.launch { handleIntents() }
    }

    /**
     * Assigned only while handling GetStoreDetails. Reading it earlier, as ChangeTimeSlot
     * does, throws UninitializedPropertyAccessException.
     */
    lateinit var store: Store

    var isTimeSelectable = ObservableBoolean()

    var isFromOrder = ObservableBoolean()

    var orderId: String? = null

    var selectedDate: NextTimesItem? = null

    var selectedTime: TimesItem? = null

    var selectedTimeDate: Long = 0

    var latitude = 0.0

    var longitude = 0.0


    /**
     * Called before showing any layout so that at most one of the four flags ends up true.
     */
    internal fun hideAllLayout() {
        showLoading.set(false)
        showNoDataLayout.set(false)
        showNoInternetLayout.set(false)
        showTimesLayout.set(false)
    }

    /**
     * Marks the returned days and slots as selected in place, restores the earlier choice, and
     * then publishes the response list.
     */
    internal fun onGetTimeSlotsSuccess(
        data: TimeSlotsResult.GetTimeSlotsSuccess
    ) {
        hideAllLayout()
        showTimesLayout.set(true)
        timelessNotes.set(data.response?.timeslots_notes)
        val nextTimes = data.response?.nextTimes
        nextTimes?.forEach {
            // A day without a custom name takes the formatted date of its first slot.
            if (it?.customDayName.isNullOrEmpty()) {
                it?.customDayName = it?.times?.get(0)?.formattedDate
            }
            // Restores a previous choice by matching its getDeliveryDayName() against each day's
            // dayName, then its deliveryTimeId inside that day. For example, a kept slot with id 7
            // on a matching day selects both that day and slot 7, and enables save.
            if (selectedTime != null && selectedTime?.getDeliveryDayName() == it?.dayName) {
                it?.selected = true
                selectedDate = it
                it?.times?.forEach { item ->
                    if (selectedTime?.deliveryTimeId == item.deliveryTimeId) {
                        item.selected = true
                        saveButtonStatus.set(true)
                    }
                }
            }
        }

        // Only when no day matched does the first day become the default. selectedDate is not
        // cleared here, so a date kept from an earlier load or a SelectDate intent also skips this
        // default.
        if (selectedDate == null && !nextTimes.isNullOrEmpty()) {
            nextTimes[0].selected = true
            selectedDate = nextTimes[0]
            // If the earlier choice was an instant slot (instant == 1), the first instant slot of
            // the default day is selected instead.
            if (selectedTime?.instant == 1) {
                selectedDate?.times?.find { it.instant == 1 }?.apply {
                    selected = true
                    selectedTime = this
                    saveButtonStatus.set(true)
                }
            }
        }

        data.response?.nextTimes = nextTimes

        _state.value = TimeSlotsViewState.GetTimeSlotsSuccess(data.response)

    }


    /**
     * With an order id, the change is sent through the intent channel and loading stays visible
     * until the change flow emits. Without one, the chosen slot is returned to the screen through
     * state.
     */
    fun saveTimeSlotOnClick() {
        val orderId = this.orderId
        if (orderId != null) {
            showLoading.set(true)
            val data = ChangeTimeSlotRequest(
                store.storeId,
                longitude,
                latitude,
                orderId,
                selectedTime!!.deliveryTimeId!!
            )

            // send is a suspend call, so it needs a coroutine even though the unlimited channel
            // does not wait.
            viewModelScope.launch {
                intentChannel.send(TimeSlotsIntent.ChangeTimeSlot(data))
            }
        } else {
            _state.value = TimeSlotsViewState.OnTimeSelected(selectedTime!!)
        }

    }


    private suspend fun handleIntents() {
        intentChannel.receiveAsFlow().collect {
            when (it) {
                is TimeSlotsIntent.GetTimeSlots -> {
                    hideAllLayout()
                    showLoading.set(true)
                    _state.value = TimeSlotsViewState.Loading
                    // Collecting this flow inside the intent collector blocks later intents until
                    // it completes.
                    getTimeSlotsUseCase.execute(it.timeSlotsRequest).collect { result ->
                        when (result) {
                            is TimeSlotsResult.GetTimeSlotsSuccess -> {
                                // A null or empty day list shows the no-data layout and leaves the
                                // state at Loading.
                                if (result.response?.nextTimes.isNullOrEmpty()) {
                                    hideAllLayout()
                                    showNoDataLayout.set(true)
                                } else
                                    onGetTimeSlotsSuccess(result)
                            }

                            is TimeSlotsResult.GetTimeSlotsFailure -> {
                                // A network error only switches to the no-internet layout. Any
                                // other error is also emitted as a failure state.
                                if (result.error is ErrorInfo.NetworkError){
                                    hideAllLayout()

                                    showNoInternetLayout.set(true)
                                }
                                else {
                                    hideAllLayout()
                                    showTimesLayout.set(false)
                                    _state.value =
                                        TimeSlotsViewState.GetTimeSlotsFailure(result.error)
                                }
                            }
                            else -> {}
                        }
                    }

                }

                is TimeSlotsIntent.ChangeTimeSlot -> {
                    // The layout flags are not reset here; showLoading was set in
                    // saveTimeSlotOnClick and is cleared on each emission below.
                    _state.value = TimeSlotsViewState.Loading
                    changeOrderTimeSlotUseCase.execute(it.changeTimeSlotRequest)
                        .collect { result ->
                            showLoading.set(false)
                            when (result) {
                                is TimeSlotsResult.ChangeOrderTimeSlotsSuccess -> _state.value =
                                    TimeSlotsViewState.ChangeTimeSlotSuccess(result.response)
                                is TimeSlotsResult.ChangeOrderTimeSlotsFailure -> _state.value =
                                    TimeSlotsViewState.ChangeTimeSlotFailure(result.error)
                                else -> Unit
                            }
                        }
                }

                is TimeSlotsIntent.GetStoreDetails -> {
                    // The earlier selection and the order id are recorded before any lookup, so a
                    // later GetTimeSlots can restore the selection.
                    selectedTime = it.lastSelectsTime?.timeSlot
                    orderId = it.orderId
                    if (!it.orderId.isNullOrEmpty()) {
                        isFromOrder.set(true)
                        // With an order id, the store is fetched for that order. A failure is
                        // reported through the same GetTimeSlotsFailure state used for slot
                        // errors.
                        storeByOrderUseCase.execute(it.orderId).collect { result ->
                            when (result) {
                                is StoreResult.GetStoreSuccess -> {
                                    store = result.response
                                    _state.value =
                                        TimeSlotsViewState.GetStoreSuccess(result.response)
                                }
                                is StoreResult.GetStoreFailure ->
                                    _state.value = TimeSlotsViewState.GetTimeSlotsFailure(result.error)
                            }
                        }

                    } else {
                        // Without an order id, the intent has to carry the store itself.
                        store = it.store!!
                        _state.value = TimeSlotsViewState.GetStoreSuccess(store)

                    }
                }

                is TimeSlotsIntent.SelectDate -> {
                    // Choosing a date only records it. Save is enabled once a time is chosen.
                    selectedDate = it.nextTimesItem
                }

                is TimeSlotsIntent.SelectTime -> {
                    selectedTime = it.timesItem
                    saveButtonStatus.set(true)
                }

                // The close event is logged only after a store has been assigned. The remaining
                // hours default to 0 when no time is selected.
                TimeSlotsIntent.FireTimeSlotClosedEvent -> {
                    val description =
                        selectedTime?.getFinalTimeSlotDescription("", "", true)

                    if (::store.isInitialized) {
                        AddressAnalytics.getInstance().logTimeSlotClosedEvent(
                            description,
                            selectedTime?.instant == 1,
                            selectedTime?.remainTimeInHours ?: 0,
                            store.coverageId,
                            store.storeId
                        )
                    }
                }

                else -> Unit
            }


        }

    }

    /**
     * The screen sends its intents here. The getters below expose the observables for data
     * binding.
     */
    fun getIntentChannel(): Channel<TimeSlotsIntent> {
        return intentChannel
    }

    fun getSaveButtonStatus(): ObservableBoolean {
        return saveButtonStatus
    }

    fun getShowLoading(): ObservableBoolean {
        return showLoading
    }

    fun getShowNoDataLayout(): ObservableBoolean {
        return showNoDataLayout
    }

    fun getShowNoInternetLayout(): ObservableBoolean {
        return showNoInternetLayout
    }

    fun getShowTimesLayout(): ObservableBoolean {
        return showTimesLayout
    }

    /**
     * Data-binding click handler. Closing emits FinishView, and saving goes through
     * saveTimeSlotOnClick.
     */
    fun onCloseClicked(v: View) {
        _state.value = TimeSlotsViewState.FinishView
    }

    fun onSaveClicked(v: View) {
        saveTimeSlotOnClick()
    }

    fun getTimelessNotes(): ObservableField<String> {
        return timelessNotes
    }

}

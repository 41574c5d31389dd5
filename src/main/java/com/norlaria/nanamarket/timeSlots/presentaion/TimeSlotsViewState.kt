/*
 * Sealed set of UI states for the time-slot screen: idle and loading markers, a loaded store,
 * success or failure for fetching slots and for changing a slot, a chosen time, and a signal to
 * close the view.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.timeSlots.data.models.TimeSlotsResponse
import com.norlaria.nanamarket.timeSlots.model.ChangeTimeResponse
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import uistate.UiState
import errors.ErrorInfo

sealed class TimeSlotsViewState : UiState {
    object Idle : TimeSlotsViewState()
    object Loading : TimeSlotsViewState()
    data class GetStoreSuccess(val store: Store) : TimeSlotsViewState()
    /**
     * The response is nullable, so a success state can carry no payload and consumers must handle
     * null.
     */
    data class GetTimeSlotsSuccess(
        val timeSlotsResponse: TimeSlotsResponse?
    ) : TimeSlotsViewState()

    data class GetTimeSlotsFailure(val error: ErrorInfo) : TimeSlotsViewState()
    data class ChangeTimeSlotSuccess(
        val timeSlotsResponse: ChangeTimeResponse?
    ):
        TimeSlotsViewState()

    data class ChangeTimeSlotFailure(val error: ErrorInfo) :
        TimeSlotsViewState()

    data class OnTimeSelected(val timesItem: TimesItem) : TimeSlotsViewState()
    /**
     * Carries no data; as an object it is a single shared instance.
     */
    object FinishView : TimeSlotsViewState()

}

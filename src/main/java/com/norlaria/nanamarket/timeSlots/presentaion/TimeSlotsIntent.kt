/*
 * Lists the MVI intents the time-slot view can send: opening a store's details, loading or
 * changing slots, picking a date or a time, and reporting a close event.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.timeSlots.data.models.NextTimesItem
import com.norlaria.nanamarket.timeSlots.domain.models.ChangeTimeSlotRequest
import com.norlaria.nanamarket.timeSlots.domain.models.TimeSlotsRequest
import com.norlaria.nanamarket.timeSlots.model.LastSelectsTime
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import mvi.ViewIntent

sealed class TimeSlotsIntent : ViewIntent {
    /**
     * Every field is nullable, so this intent can be sent without a store, an order id or an
     * earlier selection.
     */
    data class GetStoreDetails(val store: Store?, val orderId: String?, val lastSelectsTime: LastSelectsTime?) :
        TimeSlotsIntent()

    data class GetTimeSlots(val timeSlotsRequest: TimeSlotsRequest) : TimeSlotsIntent()

    data class ChangeTimeSlot(val changeTimeSlotRequest: ChangeTimeSlotRequest) : TimeSlotsIntent()

    data class SelectDate(val nextTimesItem: NextTimesItem) : TimeSlotsIntent()

    data class SelectTime(val timesItem: TimesItem) : TimeSlotsIntent()

    /**
     * A singleton with no data, so each send is the same instance.
     */
    object FireTimeSlotClosedEvent : TimeSlotsIntent()

}

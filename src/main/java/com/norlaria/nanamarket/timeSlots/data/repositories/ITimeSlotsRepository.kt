/*
 * Contract for fetching the next time slots for a request and moving an order to another slot;
 * both calls report their outcome as TimeSlotsResult flows.
 */
package com.norlaria.nanamarket.timeSlots.data.repositories

import com.norlaria.nanamarket.timeSlots.domain.TimeSlotsResult
import com.norlaria.nanamarket.timeSlots.domain.models.ChangeTimeSlotRequest
import com.norlaria.nanamarket.timeSlots.domain.models.TimeSlotsRequest
import kotlinx.coroutines.flow.Flow

interface ITimeSlotsRepository {
    fun getNextTimeSlots(request: TimeSlotsRequest): Flow<TimeSlotsResult>
    fun changeTimeSlotForOrder(request: ChangeTimeSlotRequest): Flow<TimeSlotsResult>
}

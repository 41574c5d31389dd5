/*
 * Wraps ITimeSlotsRepository as an injectable step that forwards a ChangeTimeSlotRequest unchanged
 * to changeTimeSlotForOrder.
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases

import com.norlaria.nanamarket.timeSlots.data.repositories.ITimeSlotsRepository
import com.norlaria.nanamarket.timeSlots.domain.TimeSlotsResult
import com.norlaria.nanamarket.timeSlots.domain.models.ChangeTimeSlotRequest

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class ChangeOrderTimeSlotUseCase @Inject constructor(
    private val repository: ITimeSlotsRepository
) {
    /**
     * The repository's Flow is returned as is, with no mapping or catching here, so callers
     * collect exactly what changeTimeSlotForOrder emits.
     */
    suspend fun execute(request: ChangeTimeSlotRequest): Flow<TimeSlotsResult> = repository.changeTimeSlotForOrder(request)
}

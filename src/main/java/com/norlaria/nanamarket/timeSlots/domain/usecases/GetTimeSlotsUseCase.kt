/*
 * Requests upcoming time slots by forwarding a TimeSlotsRequest to
 * ITimeSlotsRepository.getNextTimeSlots.
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases

import com.norlaria.nanamarket.timeSlots.data.repositories.ITimeSlotsRepository
import com.norlaria.nanamarket.timeSlots.domain.TimeSlotsResult
import com.norlaria.nanamarket.timeSlots.domain.models.TimeSlotsRequest

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class GetTimeSlotsUseCase @Inject constructor(
    private val repository: ITimeSlotsRepository
) {
    /**
     * The Flow is returned unmapped, so callers collect TimeSlotsResult values exactly as the
     * repository emits them.
     */
    suspend fun execute(request: TimeSlotsRequest): Flow<TimeSlotsResult> = repository.getNextTimeSlots(request)
}

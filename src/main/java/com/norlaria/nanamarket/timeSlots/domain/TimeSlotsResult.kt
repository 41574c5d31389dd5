/*
 * Outcomes of fetching time slots and of changing an order's time slot, each either a response or
 * an ErrorInfo.
 */
package com.norlaria.nanamarket.timeSlots.domain

import com.norlaria.nanamarket.timeSlots.data.models.TimeSlotsResponse
import com.norlaria.nanamarket.timeSlots.model.ChangeTimeResponse

import errors.ErrorInfo

sealed class TimeSlotsResult {
    /**
     * A success can still carry a null response, so callers must handle that case separately from
     * failure.
     */
    data class GetTimeSlotsSuccess(val response: TimeSlotsResponse?) : TimeSlotsResult()
    data class GetTimeSlotsFailure(val error: ErrorInfo) : TimeSlotsResult()
    data class ChangeOrderTimeSlotsSuccess(val response: ChangeTimeResponse?) : TimeSlotsResult()
    data class ChangeOrderTimeSlotsFailure(val error: ErrorInfo) : TimeSlotsResult()
}

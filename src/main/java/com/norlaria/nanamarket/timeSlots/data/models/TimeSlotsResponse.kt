/*
 * Response to the time-slots call, extending BaseResponse: notes, upcoming days with their times,
 * a today value and an is_free_order flag that defaults to false.
 */
package com.norlaria.nanamarket.timeSlots.data.models

import com.google.gson.annotations.SerializedName
import sv.BaseResponse

data class TimeSlotsResponse(
        @SerializedName("timeslots_notes")
        var timeslots_notes: String? = null,
        @SerializedName("next_times")
        var nextTimes: List<NextTimesItem>? = null,
        @SerializedName("today")
        var today: String? = null,

        @SerializedName("is_free_order")
        var is_free_order: Boolean = false
) : BaseResponse()

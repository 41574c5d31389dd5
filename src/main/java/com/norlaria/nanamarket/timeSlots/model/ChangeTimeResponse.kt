/*
 * Maps the server's reply to a delivery-time change, adding the chosen slot id and start time to
 * the fields inherited from BaseResponse.
 */
package com.norlaria.nanamarket.timeSlots.model

import com.google.gson.annotations.SerializedName
import sv.BaseResponse

data class ChangeTimeResponse(
    @SerializedName("delivery_time_id")
    var deliveryTimeId: String? = null,
    @SerializedName("start_time")
    var startTime: String? = null,
) : BaseResponse()

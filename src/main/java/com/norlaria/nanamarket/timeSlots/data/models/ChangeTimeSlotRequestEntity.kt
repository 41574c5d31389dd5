/*
 * Carries a request to move an order to another delivery time, with snake_case names for Gson, and
 * builds it from the domain ChangeTimeSlotRequest.
 */
package com.norlaria.nanamarket.timeSlots.data.models

import com.norlaria.nanamarket.timeSlots.domain.models.ChangeTimeSlotRequest
import com.google.gson.annotations.SerializedName

data class ChangeTimeSlotRequestEntity(
        @SerializedName("store_id")
        var storeId: String,
        @SerializedName("longitude")
        var longitude: Double,
        @SerializedName("latitude")
        var latitude: Double,
        @SerializedName("order_id")
        var orderId: String,
        @SerializedName("delivery_time_id")
        var deliveryTimeId: String
) {

    object ModelMapper {

        /**
         * Arguments go in by position, so their order must match the constructor; swapping
         * longitude and latitude would still compile, as both are Double.
         */
        fun from(form: ChangeTimeSlotRequest): ChangeTimeSlotRequestEntity =
                ChangeTimeSlotRequestEntity(
                        form.storeId,
                        form.longitude,
                        form.latitude,
                        form.orderId,
                        form.deliveryTimeId,
                )
    }

}

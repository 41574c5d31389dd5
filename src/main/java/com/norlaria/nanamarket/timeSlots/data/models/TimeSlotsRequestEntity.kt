/*
 * Request body asking for the available time slots of a store at a location, with the ordered
 * items and an optional order id.
 */
package com.norlaria.nanamarket.timeSlots.data.models

import com.norlaria.nanamarket.timeSlots.domain.models.TimeSlotsRequest
import com.google.gson.annotations.SerializedName

data class TimeSlotsRequestEntity(
        @SerializedName("store_id")
        var storeId: String,
        @SerializedName("longitude")
        var longitude: Double,
        @SerializedName("latitude")
        var latitude: Double,
        @SerializedName("list_items")
        var listItems: MutableList<ListItemsRequestEntity>,
        @SerializedName("order_id")
        var orderId: String? = null

) {

    object ModelMapper {

        /**
         * listItems starts as an empty mutable list instead of coming from the request; the named
         * argument sits in its own position, so orderId still binds fifth.
         */
        fun from(form: TimeSlotsRequest): TimeSlotsRequestEntity =
                TimeSlotsRequestEntity(
                        form.storeId,
                        form.longitude,
                        form.latitude,
                        listItems = mutableListOf(),
                        form.orderId
                )
    }

}

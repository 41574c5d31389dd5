package com.norlaria.nanamarket_v2.enities

import com.google.gson.annotations.SerializedName

/** Whether a store can take an order again at the user's address. */
class StoreItemsResponse {
    @SerializedName("is_valid")
    var isValid: Boolean = false
}

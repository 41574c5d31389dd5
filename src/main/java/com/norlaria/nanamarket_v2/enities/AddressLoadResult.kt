package com.norlaria.nanamarket_v2.enities

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.address.model.Address

/**
 * The stores lookup for an address: shouldSave is set when stores cover it.
 */
data class AddressLoadResult(
    @SerializedName("should_save") val shouldSave: Boolean = false,
    @SerializedName("address") val address: Address = Address()
)

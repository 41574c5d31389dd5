package com.norlaria.nanamarket_v2.enities

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.address.model.Address

/**
 * Whether the stores deliver to an address.
 */
data class AddressResponse(
    @SerializedName("is_supported") val isSupported: Boolean = false,
    @SerializedName("address") val address: Address = Address()
)

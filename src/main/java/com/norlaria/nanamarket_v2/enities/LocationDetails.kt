package com.norlaria.nanamarket_v2.enities

import com.google.gson.annotations.SerializedName

/**
 * The address found at a point of the map (reverse geocoding).
 */
data class LocationDetails(
    @SerializedName("latitude") val latitude: Double = 0.0,
    @SerializedName("longitude") val longitude: Double = 0.0,
    @SerializedName("address") val address: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("zip_code") val zipCode: String? = null
)

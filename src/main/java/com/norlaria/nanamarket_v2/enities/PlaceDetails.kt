/*
 * Gson fills a place's name and coordinates here; a field missing from the JSON stays null.
 */
package com.norlaria.nanamarket_v2.enities

import com.google.gson.annotations.SerializedName

data class PlaceDetails(
    @SerializedName("name") val name: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null
)

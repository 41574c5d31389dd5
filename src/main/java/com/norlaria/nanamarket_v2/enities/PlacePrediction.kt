package com.norlaria.nanamarket_v2.enities

import com.google.gson.annotations.SerializedName

/**
 * One suggestion of the places search; district is the id the place details call takes.
 */
data class PlacePrediction(
    @SerializedName("district") val district: String? = null,
    @SerializedName("description") val description: String? = null
)

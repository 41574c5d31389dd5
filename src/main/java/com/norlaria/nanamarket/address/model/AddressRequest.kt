/*
 * Holds an address as a mutable Gson model whose properties map onto snake_case JSON keys, with
 * every field optional through defaults.
 */
package com.norlaria.nanamarket.address.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AddressRequest(
    @SerializedName("address_id")
    var address_id: String?=null,
    @SerializedName("zip_code")
    var zip_code: String?=null,
    @SerializedName("city")
    var city: String?=null,
    @SerializedName("accuracy")
    var accuracy: Int = 0,
    @SerializedName("kind")
    var kind: String?=null,
    @SerializedName("latitude")
    var latitude: Double = 0.0,
    @SerializedName("location")
    var location: String?=null,
    @SerializedName("longitude")
    var longitude: Double = 0.0,
    @SerializedName("manual_location")
    var manualLocation: Int = 0,
    @SerializedName("manually_update_title")
    var manuallyUpdateTitle: Int = 0,
    @SerializedName("state")
    var state: String?= null,
    @SerializedName("type")
    var type: String?= null,
    @SerializedName("title")
    var title: String?=null,
    @SerializedName("type_first_info")
    var type_first_info: String?=null,
    @SerializedName("type_second_info")
    var type_second_info: String?=null,
    @SerializedName("instructions")
    var instructions: String?=null,
)

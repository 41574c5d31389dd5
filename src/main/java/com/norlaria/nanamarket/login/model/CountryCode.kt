/*
 * Holds one country entry that Gson decodes from JSON. Each property is bound to the snake_case
 * key named in its @SerializedName, and every field is mutable except privacyPolicy.
 */
package com.norlaria.nanamarket.login.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CountryCode(
    @SerializedName("country_code")
    var countryCode: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("img_url")
    var imgUrl: String? = null,
    @SerializedName("is_default")
    var isDefault: Int = 0,
    @SerializedName("regex")
    var regex: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("mobile_hint")
    var mobileHint: String? = "XXXXXXXX",
    @SerializedName("displayed_phone_prefix")
    var displayedPhonePrefix: String? = null,
    @SerializedName("phone_prefix")
    var phonePrefix: String? = null,
    @SerializedName("currency")
    var currency: String? = null,
    @SerializedName("privacy_policy")
    val privacyPolicy: String? = null
)

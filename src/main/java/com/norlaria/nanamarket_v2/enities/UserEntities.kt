package com.norlaria.nanamarket_v2.enities

import com.google.gson.annotations.SerializedName

/** An announcement for the area around the user, as the announcements screen lists them. */
class AddressItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("date") val date: String? = null
)

/** One of the user's orders; the help center counts its chat's unseen messages. */
class Order(
    @SerializedName("id") val id: String? = null,
    @SerializedName("store_name") val storeName: String? = null
) {
    @Transient var unseenCount: Int = 0
}

/** A help center question group, as the help center lists them. */
class OrderSummary(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("is_long_answer") val isLongAnswer: Boolean = false,
    @SerializedName("is_active_orders") val isActiveOrders: Boolean = false
)

/** A help center question of a group. */
class Question(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("answer") val answer: String? = null,
    @SerializedName("whatsapp_number") val whatsAppNumber: String? = null,
    @SerializedName("link") val link: String? = null,
    @SerializedName("email") val email: String? = null
)
